/*
 * Plays a block of 16-bit mono samples through a streaming AudioTrack on the IO dispatcher. It
 * blocks the caller until playback has finished. A new track is created for each call and always
 * released, even when the coroutine is cancelled.
 */
package com.example.echonet.core.audio

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.example.echonet.core.dsp.DspConstants
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Plays FSK signals through the speaker: mono 16-bit PCM at DspConstants.SAMPLE_RATE.
 */
class AudioPlayer {

    /** Plays the samples on an IO thread and returns once the last of them has played. */
    suspend fun playSignal(samples: ShortArray) = withContext(Dispatchers.IO) {
        val minBuffer = AudioTrack.getMinBufferSize(
            DspConstants.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        // The buffer is at least FFT_SIZE samples (two bytes each), or the platform minimum if
        // that is larger.
        val track = AudioTrack(
            AudioManager.STREAM_MUSIC, DspConstants.SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuffer, DspConstants.FFT_SIZE * 2), AudioTrack.MODE_STREAM
        )
        try {
            // Two bytes per sample, little-endian, the byte order the track reads 16-bit PCM in.
            // For example, 1,000 samples make 2,000 bytes.
            val bytes = ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN)
            bytes.asShortBuffer().put(samples)
            track.play()
            // In stream mode this call blocks until every byte has been queued into the track's
            // buffer.
            track.write(bytes.array(), 0, samples.size * 2)
            // A streaming write returns once the samples are queued; wait until they are heard.
            while (track.playbackHeadPosition < samples.size) delay(POLL_MS)
            track.stop()
        } finally {
            // Runs on success, failure and cancellation alike, so no track outlives the call.
            track.release()
        }
    }

    private companion object {
        const val POLL_MS = 10L
    }
}
