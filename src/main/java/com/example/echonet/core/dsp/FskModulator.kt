package com.example.echonet.core.dsp

import kotlin.math.PI
import kotlin.math.sin

/**
 * Generates an audio signal from a string using Frequency Shift Keying (FSK).
 */
class FskModulator {

    /**
     * Generates a ShortArray representing the audio signal for the given data.
     */
    fun generateSignal(data: String): ShortArray {
        // Empty data still produces the start and end tones.
        val bits = stringToBits(data)

        // Start, Bits, End
        val totalSamples = (bits.length + 2) * DspConstants.SAMPLES_PER_BIT
        // There is one SAMPLES_PER_BIT slot each for start, every bit and end; "A" gives 10 * 6615
        // = 66150 samples.
        val buffer = ShortArray(totalSamples)

        var sampleIndex = 0

        // Start Signal
        writeTone(buffer, sampleIndex, DspConstants.FREQUENCY_START)
        sampleIndex += DspConstants.SAMPLES_PER_BIT

        for (bit in bits) {
            val freq = if (bit == '1') DspConstants.FREQUENCY_1 else DspConstants.FREQUENCY_0
            writeTone(buffer, sampleIndex, freq)
            sampleIndex += DspConstants.SAMPLES_PER_BIT
        }

        // End Signal
        writeTone(buffer, sampleIndex, DspConstants.FREQUENCY_END)
        
        return buffer
    }

    private fun writeTone(buffer: ShortArray, offset: Int, frequency: Double) {
        // Taper (fade in/out) to prevent clicks
        val taperSamples = (DspConstants.SAMPLES_PER_BIT * 0.1).toInt()
        
        // taperSamples is 661, so amplitude ramps up from 0 over the first 661 samples and down
        // toward 0 over the last 661.
        for (i in 0 until DspConstants.SAMPLES_PER_BIT) {
            // i restarts at 0 for each tone, so every tone begins at phase zero.
            val angle = 2.0 * PI * i * frequency / DspConstants.SAMPLE_RATE
            
            var amplitude = DspConstants.AMPLITUDE.toDouble()

            // Taper logic
            if (i < taperSamples) {
                amplitude *= i.toDouble() / taperSamples
            } else if (i > DspConstants.SAMPLES_PER_BIT - taperSamples) {
                amplitude *= (DspConstants.SAMPLES_PER_BIT - i).toDouble() / taperSamples
            }

            buffer[offset + i] = (amplitude * sin(angle)).toInt().toShort()
        }
    }

    private fun stringToBits(data: String): String {
        val bytes = data.toByteArray(Charsets.UTF_8)
        // toUByte keeps bytes of 0x80 and above unsigned; bits are emitted most significant first,
        // so 'A' becomes 01000001.
        return bytes.joinToString("") { byte ->
            byte.toUByte().toString(2).padStart(8, '0')
        }
    }
}
