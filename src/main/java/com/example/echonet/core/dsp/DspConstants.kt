package com.example.echonet.core.dsp

/**
 * Constants used across the FSK DSP implementation to ensure synchronization
 * between the modulator (sender) and demodulator (receiver).
 */
object DspConstants {
    const val SAMPLE_RATE = 44100
    const val FFT_SIZE = 1024
    const val BIT_DURATION_MS = 150 // ~6.67 bits per second
    
    // Frequencies for FSK
    const val FREQUENCY_0 = 15500.0
    const val FREQUENCY_1 = 17000.0
    const val FREQUENCY_START = 14000.0
    const val FREQUENCY_END = 18500.0
    
    // Audio settings
    const val AMPLITUDE = Short.MAX_VALUE.toInt()
    /**
     * 44100 * 0.15 = 6615 samples per bit, well above FFT_SIZE, so a single bit's tone fills a
     * whole FFT frame.
     */
    val SAMPLES_PER_BIT = (SAMPLE_RATE * (BIT_DURATION_MS / 1000.0)).toInt()
    
    // Magic preamble for synchronization
    const val PREAMBLE_BITS = "" // We will use START/END frequencies for sync
    
    // Signal detection thresholds
    const val MIN_SIGNAL_THRESHOLD = 1000.0
}
