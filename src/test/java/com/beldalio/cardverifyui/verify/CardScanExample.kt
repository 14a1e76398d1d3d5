/*
 * Runs each card-verification helper once on made-up input and prints what it returns. Three
 * frames share one card number and image but differ in their detection labels. They go through the
 * consistency check both without and with a PAN to verify against. The first frame then goes into
 * an encrypted payload built under a throwaway key, and a nine-value location array is reordered.
 */
package com.beldalio.cardverifyui.verify

import android.graphics.Bitmap
import android.graphics.RectF
import android.os.Build
import com.beldalio.cardverifyui.analyzer.FrameDetails
import com.beldalio.cardverifyui.analyzer.detect.DetectionBox
import com.beldalio.cardverifyui.analyzer.detect.DetectionPrediction
import com.beldalio.cardverifyui.analyzer.ocr.CardPrediction
import com.beldalio.cardverifyui.encryption.PayloadConfig
import com.beldalio.scan.framework.util.AppDetails
import com.beldalio.scan.framework.util.Device
import com.beldalio.scan.payment.card.CardExpiry
import com.beldalio.scan.payment.card.PaymentCard
import javax.crypto.KeyGenerator
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Example of the card-scan helpers, run as `mvn -B -q test -Dtest=CardScanExample`: it checks a scan's
 * frames, builds the encrypted payload and reorders a detector's locations, printing each result.
 */
@RunWith(RobolectricTestRunner::class)
class CardScanExample {
    @Test
    fun run() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val details = FrameDetails(true, 0.92f, 0.05f, 0.03f)
        val image = Bitmap.createBitmap(480, 302, Bitmap.Config.ARGB_8888)
        // Each inner list holds one frame's box labels. Box i sits 30 pixels right of box i-1, so
        // the third box spans x 100 to 124.
        val frames = listOf(listOf(9, 2, 2), listOf(2, 2), listOf(9, 9, 2)).map { labels ->
            CardPrediction("4242424242424242", image, labels.mapIndexed { i, label ->
                DetectionBox(RectF(40f + 30 * i, 150f, 64f + 30 * i, 180f), 0.9f, label)
            }, details)
        }
        println("isConsistentScan: ${isConsistentScan(context, frames, null)}")
        println("isConsistentScan with verifyPan 378282246310005: " +
            "${isConsistentScan(context, frames, "378282246310005")}")

        // buildEncodedPayload encrypts with the key held in PayloadConfig, so a fresh random
        // 256-bit key is installed before the call.
        PayloadConfig.key = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey()
        val payload = buildEncodedPayload(
            instanceId = "example-instance",
            sdkVersion = "1.0",
            clientDevice = Device(Build.MODEL, Build.VERSION.SDK_INT, "android"),
            appDetails = AppDetails(context.packageName, "1.0"),
            scanMeasure = null,
            details = PaymentCard("4242424242424242", CardExpiry(null, "12", "29"), "123", "A Lee"),
            scanPredictions = frames.take(1),
            fastPredictions = listOf(DetectionPrediction(0.5f, 0.5f, 0.97f, details)),
            extras = null
        )
        // PayloadConfig is shared state, so the key is cleared to keep it out of later tests in
        // the same run.
        PayloadConfig.key = null
        println("buildEncodedPayload: ${payload.length} Base64 characters of AES-GCM ciphertext: ${payload.take(40)}...")

        // As the unit test asserts, the values 0 to 8 come back in the order 0,3,6,1,4,7,2,5,8.
        val reordered = reorderLocations(arrayOf(FloatArray(9) { it.toFloat() }), intArrayOf(3), 1, 1)
        println("reorderLocations of 0..8 on a 3x3 map: ${reordered[0].joinToString()}")
    }
}
