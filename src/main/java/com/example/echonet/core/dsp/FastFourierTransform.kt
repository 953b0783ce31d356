/*
 * Computes a radix-2 in-place FFT over separate real and imaginary arrays, with twiddle factors
 * computed once in the constructor. Callers window the samples with applyHammingWindow, transform
 * them with fft, then read the lower half of the spectrum with getMagnitudes.
 */
package com.example.echonet.core.dsp

import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A simple, efficient Fast Fourier Transform (FFT) implementation.
 * Specifically designed for power-of-2 sized arrays.
 * Uses precomputed tables for performance.
 */
class FastFourierTransform(private val n: Int) {
    private val cosTable = DoubleArray(n / 2)
    private val sinTable = DoubleArray(n / 2)

    init {
        // n and (n - 1) clears the lowest set bit, so it is zero only for powers of two: 1024 and
        // 1023 gives 0, but 1000 and 999 does not.
        require(n > 0 && (n and (n - 1)) == 0) { "n must be a power of 2" }
        // Precompute tables
        for (i in 0 until n / 2) {
            // Twiddle factor e^(-2πik/n); only k below n/2 is stored because no butterfly needs
            // more.
            cosTable[i] = cos(-2 * PI * i / n)
            sinTable[i] = sin(-2 * PI * i / n)
        }
    }

    /**
     * Performs the FFT in-place.
     */
    fun fft(real: DoubleArray, imag: DoubleArray) {
        val n = real.size
        
        // Bit-reversal permutation
        var j = 0
        for (i in 0 until n) {
            if (i < j) {
                var temp = real[i]
                real[i] = real[j]
                real[j] = temp
                temp = imag[i]
                imag[i] = imag[j]
                imag[j] = temp
            }
            // Adds one to j in bit-reversed order: clear leading ones from the top bit down, then
            // set the first zero bit (for n = 8, j runs 0, 4, 2, 6, 1, ...).
            var m = n shr 1
            while (m >= 1 && j >= m) {
                j -= m
                m = m shr 1
            }
            j += m
        }

        var l = 2
        // Each pass merges pairs of length-lstep transforms into length-l ones; index j * step
        // gives the angle 2πj/l.
        while (l <= n) {
            val lstep = l / 2
            val step = n / l
            for (i in 0 until n step l) {
                for (j in 0 until lstep) {
                    val tReal = cosTable[j * step] * real[i + j + lstep] - sinTable[j * step] * imag[i + j + lstep]
                    val tImag = cosTable[j * step] * imag[i + j + lstep] + sinTable[j * step] * real[i + j + lstep]
                    real[i + j + lstep] = real[i + j] - tReal
                    imag[i + j + lstep] = imag[i + j] - tImag
                    real[i + j] += tReal
                    imag[i + j] += tImag
                }
            }
            l *= 2
        }
    }

    /**
     * Calculates magnitudes from real and imaginary parts.
     */
    fun getMagnitudes(real: DoubleArray, imag: DoubleArray): DoubleArray {
        // Only the first half is kept, since for real input the upper half mirrors it.
        val magnitudes = DoubleArray(n / 2)
        for (i in 0 until n / 2) {
            magnitudes[i] = sqrt(real[i] * real[i] + imag[i] * imag[i])
        }
        return magnitudes
    }

    /**
     * Applies a Hamming window to the input data.
     */
    fun applyHammingWindow(data: DoubleArray) {
        for (i in data.indices) {
            // Scales both ends down to 0.08 of full scale and leaves the middle near 1.
            data[i] *= 0.54 - 0.46 * cos(2 * PI * i / (n - 1))
        }
    }
}
