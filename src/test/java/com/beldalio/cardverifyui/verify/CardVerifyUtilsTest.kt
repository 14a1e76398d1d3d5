/*
 * Tests the card-verification helpers under Robolectric. The consistency check gets frames that
 * differ only in their detection labels, with an optional PAN to verify. The encrypted payload is
 * decrypted with the key the test installed. Location reordering is checked against a known order.
 * The frame and consistent helpers keep each case to one line.
 */
package com.beldalio.cardverifyui.verify

import android.graphics.Bitmap
import android.graphics.RectF
import android.util.Base64
import com.beldalio.cardverifyui.analyzer.FrameDetails
import com.beldalio.cardverifyui.analyzer.detect.DetectionBox
import com.beldalio.cardverifyui.analyzer.detect.DetectionPrediction
import com.beldalio.cardverifyui.analyzer.ocr.CardPrediction
import com.beldalio.cardverifyui.encryption.PayloadConfig
import com.beldalio.scan.payment.card.PaymentCard
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardVerifyUtilsTest {
    private val context = RuntimeEnvironment.getApplication()
    private val details = FrameDetails(true, 0.9f, 0.05f, 0.05f)
    private val visa = "4242424242424242"

    /**
     * Every box shares one rectangle and one confidence, so frames built here differ only in their
     * labels.
     */
    private fun frame(vararg labels: Int) = CardPrediction(
        visa, Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888),
        labels.map { DetectionBox(RectF(1f, 2f, 4f, 3f), 0.8f, it) }, details
    )

    /**
     * runBlocking waits on the test thread for the suspend call's result.
     */
    private fun consistent(cards: List<CardPrediction>, verifyPan: String? = null) =
        runBlocking { isConsistentScan(context, cards, verifyPan) }

    @Test
    fun visaFrameWithTwoNinesPassesAndBaseScoreFails() {
        assertTrue(consistent(listOf(frame(9, 9)))) // 0.4 + 0.299
        assertFalse(consistent(listOf(frame()))) // 0.299
    }

    @Test
    fun highestFrameIsDroppedAndNoFramesAreRejected() {
        // As the test's name says, the frame with the most nines is dropped. That leaves the
        // label-less frame, which fails on its own as shown above. An empty list is also rejected.
        assertFalse(consistent(listOf(frame(9, 9, 9, 9, 9), frame())))
        assertFalse(consistent(emptyList()))
    }

    /**
     * Without verifyPan the issuer follows the frames' PAN. With one, it follows verifyPan, which
     * turns label 2 from a gain into a loss and label 7 from nothing into a gain.
     */
    @Test
    fun verifyPanGivesIssuerAndType() {
        assertTrue(consistent(listOf(frame(2)))) // Visa: 0.2 + 0.299
        assertFalse(consistent(listOf(frame(2)), "378282246310005")) // Amex: -0.1 + 0.299
        assertFalse(consistent(listOf(frame(7)))) // Visa, unknown type: 0.299
        assertTrue(consistent(listOf(frame(7)), "378282246310005")) // Amex credit: 0.299 + 0.2
    }

    @Test
    fun payloadDecryptsToJsonWithOnlyIinAndLastFour() {
        // A fixed key lets the test decrypt what the helper encrypted.
        val key = SecretKeySpec(ByteArray(32) { it.toByte() }, "AES")
        PayloadConfig.key = key
        val fast = DetectionPrediction(0.5f, 0.25f, 0.7f, details)
        val encoded = buildEncodedPayload(
            "id", "1.0", null, null, null, PaymentCard(visa, null, "123", "A Lee"), null, listOf(fast), null
        )
        PayloadConfig.key = null

        val bytes = Base64.decode(encoded, Base64.DEFAULT)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        // The decoded bytes are a 12-byte IV followed by the ciphertext carrying a 128-bit GCM
        // tag.
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, bytes, 0, 12))
        val json = String(cipher.doFinal(bytes, 12, bytes.size - 12))
        assertTrue(json, json.contains("\"iin\":\"424242\",\"last4\":\"4242\""))
        assertTrue(json, json.contains("\"x\":0.5,\"y\":0.25,\"score\":0.7"))
        assertFalse(json.contains(visa))
        // With the key cleared and no SDK version given, the call returns an empty string rather
        // than throwing.
        assertEquals("", buildEncodedPayload("id", null, null, null, null, PaymentCard(visa, null, null, null), null, null, null))
    }

    @Test
    fun reorderLocationsReadsColumns() {
        val locations = arrayOf(FloatArray(9) { it.toFloat() })
        assertArrayEquals(
            floatArrayOf(0f, 3f, 6f, 1f, 4f, 7f, 2f, 5f, 8f),
            reorderLocations(locations, intArrayOf(3), 1, 1)[0], 0f
        )
    }
}
