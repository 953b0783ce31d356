package com.example.echonet.core.utils

import java.util.zip.CRC32

/**
 * Utility for calculating and verifying CRC32 checksums for data integrity.
 */
object CrcUtils {
    /**
     * Calculates the CRC32 checksum for the given data.
     */
    fun calculateCrc(data: ByteArray): Long {
        val crc = CRC32()
        crc.update(data)
        return crc.value
    }

    /**
     * Appends a 4-byte CRC32 checksum to the given data.
     */
    fun appendCrc(data: ByteArray): ByteArray {
        val crc = calculateCrc(data)
        val result = ByteArray(data.size + 4)
        System.arraycopy(data, 0, result, 0, data.size)
        
        // The checksum is stored big-endian; crc.value fits in 32 bits, and toByte keeps the low 8
        // bits of each shift.
        result[data.size] = (crc shr 24).toByte()
        result[data.size + 1] = (crc shr 16).toByte()
        result[data.size + 2] = (crc shr 8).toByte()
        result[data.size + 3] = crc.toByte()
        
        return result
    }

    /**
     * Verifies if the last 4 bytes of the data are a valid CRC32 checksum of the rest of the data.
     */
    fun verifyCrc(data: ByteArray): Boolean {
        // Fewer than 4 bytes cannot hold a checksum; exactly 4 bytes are checked against the CRC
        // of an empty message.
        if (data.size < 4) return false
        
        val message = data.copyOfRange(0, data.size - 4)
        // and 0xFF removes the sign extension from each signed Byte; the shifts mirror the
        // big-endian order used by appendCrc.
        val receivedCrc = (data[data.size - 4].toLong() and 0xFF shl 24) or
                         (data[data.size - 3].toLong() and 0xFF shl 16) or
                         (data[data.size - 2].toLong() and 0xFF shl 8) or
                         (data[data.size - 1].toLong() and 0xFF)
                         
        val calculatedCrc = calculateCrc(message)
        return calculatedCrc == receivedCrc
    }
}
