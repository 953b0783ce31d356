/*
 * Frames and protects text for the acoustic link. The CRC helpers produce and check a fixed-width
 * hex checksum of the UTF-8 bytes. encrypt and decrypt use a key derived by hashing the
 * passphrase. decrypt turns every malformed or unopenable input into an empty string instead of
 * throwing.
 */
package com.example.echonet.core.crypto

import android.util.Base64
import com.example.echonet.core.utils.CrcUtils
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * CRC32 checks and passphrase encryption for payloads. Ciphertext is Base64 (NO_WRAP) of a random
 * 12-byte IV followed by AES-256-GCM output, keyed by the SHA-256 of the passphrase, so it stays
 * ASCII through the FSK link.
 */
class EncryptionManager {

    /** The CRC32 of the UTF-8 text as 8 lowercase hex digits. */
    fun calculateCrc32(text: String): String =
        "%08x".format(CrcUtils.calculateCrc(text.toByteArray(Charsets.UTF_8)))

    /**
     * Exact string comparison, so a checksum written in uppercase hex never matches.
     */
    fun verifyCrc32(content: String, crc: String): Boolean = calculateCrc32(content) == crc

    fun encrypt(text: String, passphrase: String): String {
        // A new random IV on every call, so the same text and passphrase give different output
        // each time.
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key(passphrase), GCMParameterSpec(TAG_BITS, iv))
        // Output is the 12 IV bytes, then the ciphertext, then the 16-byte tag. For "1234|text":
        // 12 + 9 + 16 = 37 bytes, which Base64 turns into 52 characters.
        return Base64.encodeToString(iv + cipher.doFinal(text.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /**
     * Returns "" when the text isn't Base64 ciphertext or the passphrase doesn't open it, since the
     * receive loop must not die on what it hears.
     */
    fun decrypt(text: String, passphrase: String): String = try {
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // The IV is read back from the first 12 bytes. Input shorter than that makes the spec
        // throw IllegalArgumentException, which is caught below.
        cipher.init(Cipher.DECRYPT_MODE, key(passphrase), GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
        String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    } catch (e: GeneralSecurityException) {
        ""
    } catch (e: IllegalArgumentException) {
        ""
    }

    /**
     * SHA-256 always yields 32 bytes, so any passphrase length gives an AES-256 key.
     */
    private fun key(passphrase: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(passphrase.toByteArray(Charsets.UTF_8)), "AES")

    private companion object {
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
