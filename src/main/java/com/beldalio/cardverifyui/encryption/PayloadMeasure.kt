package com.beldalio.cardverifyui.encryption

import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Encrypts a payload with AES-GCM under the given key, giving a random 12-byte IV followed by the
 * ciphertext and its 16-byte tag, or null when there is no key.
 */
class PayloadMeasure(private val payload: ByteArray, private val key: SecretKey?) {
    operator fun invoke(): ByteArray? = key?.let {
        val iv = ByteArray(12).also { bytes -> SecureRandom().nextBytes(bytes) }
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, it, GCMParameterSpec(128, iv))
        iv + cipher.doFinal(payload)
    }
}
