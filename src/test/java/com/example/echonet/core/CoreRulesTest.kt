/*
 * Checks the low-level rules directly, without the UI. It covers FSK framing read back bit by bit,
 * CRC detection of changed and short data, and a cipher that round-trips but yields no '|' on
 * failure. The '|' check matters because that character separates the checksum from the content in
 * a frame.
 */
package com.example.echonet.core

import com.example.echonet.core.crypto.EncryptionManager
import com.example.echonet.core.dsp.DspConstants
import com.example.echonet.core.dsp.FskDemodulator
import com.example.echonet.core.dsp.FskModulator
import com.example.echonet.core.utils.CrcUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the jobs rest on: the FSK frame, the CRC and the passphrase cipher. */
@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {
    private val encryption = EncryptionManager()

    @Test
    fun fskFrameReadsBackAsStartBitsEnd() {
        val signal = FskModulator().generateSignal("Ok")
        val demodulator = FskDemodulator()
        // The middle FFT frame of every bit slot.
        val symbols = (0 until signal.size / DspConstants.SAMPLES_PER_BIT).map { slot ->
            val middle = slot * DspConstants.SAMPLES_PER_BIT + (DspConstants.SAMPLES_PER_BIT - DspConstants.FFT_SIZE) / 2
            demodulator.decodeBit(signal.copyOfRange(middle, middle + DspConstants.FFT_SIZE))
        }.joinToString("")
        // 'O' is 0x4F (01001111) and 'k' is 0x6B (01101011), between start and end symbols.
        assertEquals("S" + "0100111101101011" + "E", symbols)
        // The trailing "101" does not form a full byte and does not change the result.
        assertEquals("Ok", demodulator.bitsToString("0100111101101011101"))
        // Both silence and a buffer one sample short of FFT_SIZE decode to no symbol.
        assertNull(demodulator.decodeBit(ShortArray(DspConstants.FFT_SIZE)))
        assertNull(demodulator.decodeBit(ShortArray(DspConstants.FFT_SIZE - 1)))
    }

    @Test
    fun crcDetectsTamperingAndShortData() {
        val framed = CrcUtils.appendCrc("payload".toByteArray())
        assertTrue(CrcUtils.verifyCrc(framed))
        // Changing a single byte inside the framed data must fail the check.
        framed[2] = (framed[2] + 1).toByte()
        assertFalse(CrcUtils.verifyCrc(framed))
        assertFalse(CrcUtils.verifyCrc(ByteArray(3)))
        // "cbf43926" is the standard CRC-32 check value for "123456789".
        assertEquals("cbf43926", encryption.calculateCrc32("123456789"))
        assertTrue(encryption.verifyCrc32("hello", encryption.calculateCrc32("hello")))
        assertFalse(encryption.verifyCrc32("hellp", encryption.calculateCrc32("hello")))
    }

    @Test
    fun encryptionRoundTripsAndFailsWithoutThrowing() {
        val sealed = encryption.encrypt("1234|text", "secret")
        // Every character is below 0x80, so the ciphertext is plain ASCII for the FSK link.
        assertTrue(sealed.all { it.code < 0x80 })
        assertNotEquals(sealed, encryption.encrypt("1234|text", "secret"))
        assertEquals("1234|text", encryption.decrypt(sealed, "secret"))
        assertFalse('|' in encryption.decrypt(sealed, "other"))
        // Character 20 falls in byte 15 of the decoded data (20 × 6 / 8), past the 12-byte IV, so
        // the change hits the ciphertext.
        val tampered = sealed.replaceRange(20, 21, if (sealed[20] == 'A') "B" else "A")
        assertFalse('|' in encryption.decrypt(tampered, "secret"))
        // Neither failure path nor plain text fed to decrypt produces a '|', so a bad input cannot
        // pass as a frame.
        assertFalse('|' in encryption.decrypt("1234|plain text", "secret"))
    }
}
