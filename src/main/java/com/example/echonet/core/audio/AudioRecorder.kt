/*
 * Streams microphone audio as fixed-size sample buffers on the IO dispatcher. The flow creates an
 * AudioRecord, stores it in the shared audioRecord field, and loops while it still owns that
 * field. stop(), from any thread, clears the field so the loop ends on its next check, then stops
 * and releases the record.
 */
package com.example.echonet.core.audio

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.example.echonet.core.dsp.DspConstants
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive

/**
 * Reads the microphone: mono 16-bit PCM at DspConstants.SAMPLE_RATE, in buffers of
 * DspConstants.FFT_SIZE samples.
 */
class AudioRecorder {
    /**
     * Volatile so the recording loop on the IO thread sees stop() clear the field from another
     * thread.
     */
    @Volatile
    private var audioRecord: AudioRecord? = null

    /** Emits full buffers until the collector is cancelled or stop() is called. */
    @SuppressLint("MissingPermission")
    fun startRecording(): Flow<ShortArray> = flow {
        val minBuffer = AudioRecord.getMinBufferSize(
            DspConstants.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
        )
        val record = AudioRecord(
            MediaRecorder.AudioSource.MIC, DspConstants.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
            AudioFormat.ENCODING_PCM_16BIT, maxOf(minBuffer, DspConstants.FFT_SIZE * 2)
        )
        audioRecord = record
        try {
            record.startRecording()
            // The identity check ends this loop once stop() has cleared the field, or once a newer
            // recording has replaced it.
            while (currentCoroutineContext().isActive && audioRecord === record) {
                // A fresh array for each emission, so a collector that keeps a buffer never sees
                // it overwritten.
                val buffer = ShortArray(DspConstants.FFT_SIZE)
                var read = 0
                while (read < buffer.size) {
                    val count = record.read(buffer, read, buffer.size - read)
                    // A zero or negative count, such as an error code after the record is stopped,
                    // ends the inner read.
                    if (count <= 0) break
                    read += count
                }
                // A partial buffer is dropped and ends the flow, so collectors only ever get
                // exactly FFT_SIZE samples.
                if (read < buffer.size) break
                emit(buffer)
            }
        } finally {
            // Stops only if this flow still owns the field, so an older flow's cleanup never stops
            // a newer recording.
            if (audioRecord === record) stop()
        }
    }.flowOn(Dispatchers.IO)

    @Synchronized
    fun stop() {
        audioRecord?.let {
            audioRecord = null
            it.stop()
            it.release()
        }
    }
}
