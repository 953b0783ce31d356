package com.example.echonet.core.dsp

import java.io.ByteArrayOutputStream
import kotlin.math.abs

/**
 * Demodulates audio samples into a string using Frequency Shift Keying (FSK).
 */
class FskDemodulator {
    /**
     * These working buffers are reused across calls, so one instance must not decode on two
     * threads at once.
     */
    private val fft = FastFourierTransform(DspConstants.FFT_SIZE)
    private val real = DoubleArray(DspConstants.FFT_SIZE)
    private val imag = DoubleArray(DspConstants.FFT_SIZE)

    // FFT bin indices of the start, 0, 1 and end frequencies
    private val binStart = 325
    /**
     * Bin width is 44100 / 1024 ≈ 43.07 Hz, so 17000 Hz falls near bin 394.7; these values must
     * follow the DspConstants frequencies.
     */
    private val bin0 = 359
    private val bin1 = 394
    private val binEnd = 429

    /**
     * ±2 bins is about ±86 Hz, and neighbouring tones sit about 35 bins apart, so the ranges never
     * overlap.
     */
    private val binTolerance = 2

    /**
     * Decodes a chunk of samples into a bit or sync signal.
     */
    fun decodeBit(samples: ShortArray): Char? {
        return decodeBitWithMagnitudes(samples).first
    }

    /**
     * Decodes a chunk of samples into a bit or sync signal and returns 
     * the frequency magnitude spectrum for visualization.
     */
    fun decodeBitWithMagnitudes(samples: ShortArray): Pair<Char?, DoubleArray> {
        // Only the first FFT_SIZE samples are analysed; shorter input yields no bit and an empty
        // spectrum.
        if (samples.size < DspConstants.FFT_SIZE) return null to DoubleArray(0)

        // Copy and window samples
        for (i in 0 until DspConstants.FFT_SIZE) {
            real[i] = samples[i].toDouble()
            imag[i] = 0.0
        }

        // Apply window to reduce spectral leakage
        fft.applyHammingWindow(real)

        // FFT
        fft.fft(real, imag)
        val magnitudes = fft.getMagnitudes(real, imag)

        // Find the bin with the highest magnitude
        val peakBin = findPeakBin(magnitudes)
        
        val decodedBit = when {
            isNear(peakBin, bin1) -> '1'
            isNear(peakBin, bin0) -> '0'
            isNear(peakBin, binStart) -> 'S'
            isNear(peakBin, binEnd) -> 'E'
            else -> null
        }
        
        return decodedBit to magnitudes
    }

    private fun findPeakBin(magnitudes: DoubleArray): Int {
        var maxMag = -1.0
        var maxBin = -1
        
        // Frequency range to check (14k - 18.5k)
        val searchStart = binStart - 5
        val searchEnd = binEnd + 5
        
        // Calculate average noise floor in this range to detect if there IS a signal
        var sumMag = 0.0
        // Searches bins 320 to 434, five bins beyond the start and end tones, clamped to the
        // array.
        for (i in searchStart.coerceAtLeast(0) until searchEnd.coerceAtMost(magnitudes.size)) {
            val mag = magnitudes[i]
            sumMag += mag
            if (mag > maxMag) {
                maxMag = mag
                maxBin = i
            }
        }
        
        val avgMag = sumMag / (searchEnd - searchStart + 1)
        
        // If the peak isn't significantly higher than the noise floor in the range, return NONE
        if (maxMag > DspConstants.MIN_SIGNAL_THRESHOLD && maxMag > avgMag * 3.0) {
            // The peak must beat both the absolute threshold and three times the range average;
            // otherwise -1 is returned, which isNear never matches.
            return maxBin
        }
        
        return -1
    }

    private fun isNear(bin: Int, target: Int): Boolean {
        return abs(bin - target) <= binTolerance
    }

    /**
     * Converts a bit string to a character string, reading its bytes as UTF-8.
     */
    fun bitsToString(bits: String): String {
        val result = ByteArrayOutputStream()
        // A trailing group shorter than 8 bits is dropped, and groups that fail to parse are
        // skipped.
        for (i in bits.indices step 8) {
            if (i + 8 <= bits.length) {
                val byteStr = bits.substring(i, i + 8)
                try {
                    result.write(byteStr.toInt(2))
                } catch (e: Exception) {
                    // Ignore invalid byte patterns for now
                }
            }
        }
        return String(result.toByteArray(), Charsets.UTF_8)
    }
}
