package com.beldalio.cardverifyui.encryption

import android.util.Log
import javax.crypto.SecretKey

/**
 * Settings for the encrypted scan payload.
 */
object PayloadConfig {
    /**
     * The AES key payloads are encrypted with, set by the host app; while it is unset no payload is made.
     */
    @Volatile
    var key: SecretKey? = null

    val payloadTimer = PayloadTimer("payload")
}

/**
 * Logs how long each measured task takes.
 */
class PayloadTimer(private val name: String) {
    fun <T> measure(task: () -> T): T {
        val start = System.nanoTime()
        try {
            return task()
        } finally {
            Log.d("PayloadTimer", "$name took ${(System.nanoTime() - start) / 1_000_000} ms")
        }
    }
}
