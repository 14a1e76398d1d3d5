/*
 * Helpers for the card verification flow: isConsistentScan scores each OCR frame's box labels
 * against an issuer and card type and decides whether the whole scan agrees. buildEncodedPayload
 * gathers card details, per-frame predictions, device, app and model information into a
 * PayloadEnvelope. It serializes that envelope to JSON, runs the bytes through PayloadMeasure
 * under PayloadConfig's timer and Base64-encodes the result. The two extension functions turn
 * predictions into the payload types that buildEncodedPayload needs. reorderLocations rearranges a
 * flat model output one feature-map block at a time.
 */
package com.beldalio.cardverifyui.verify

import android.content.Context
import android.util.Base64
import com.beldalio.cardverifyui.analyzer.detect.DetectionPrediction
import com.beldalio.cardverifyui.analyzer.ocr.CardPrediction
import com.beldalio.cardverifyui.encryption.PayloadConfig
import com.beldalio.cardverifyui.encryption.PayloadMeasure
import com.beldalio.cardverifyui.payload.AnalyticsMetadata
import com.beldalio.cardverifyui.payload.CardDetails
import com.beldalio.cardverifyui.payload.CardFrame
import com.beldalio.cardverifyui.payload.DetectionBoxInput
import com.beldalio.cardverifyui.payload.DetectionInput
import com.beldalio.cardverifyui.payload.FrameDetails
import com.beldalio.cardverifyui.payload.ModelVersion
import com.beldalio.cardverifyui.payload.PayloadEnvelope
import com.beldalio.cardverifyui.payload.ScanMeasure
import com.beldalio.cardverifyui.payload.ScanRequest
import com.beldalio.scan.framework.Config
import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice
import com.beldalio.scan.framework.api.dto.ScanStatistics
import com.beldalio.scan.framework.ml.getLoadedModelVersions
import com.beldalio.scan.framework.util.AppDetails
import com.beldalio.scan.framework.util.Device
import com.beldalio.scan.payment.card.CardIssuer
import com.beldalio.scan.payment.card.CardType
import com.beldalio.scan.payment.card.PaymentCard
import com.beldalio.scan.payment.card.PaymentCardUtils

/**
 * Determine if the scan was consistent.
 */
@Suppress("MagicNumber", "ComplexMethod")
suspend fun isConsistentScan(
    context: Context,
    cards: List<CardPrediction>,
    verifyPan: String?
): Boolean {
    // An empty scan is never consistent; returning here also keeps the average below from running
    // on no frames.
    if (cards.isEmpty()) {
        return false
    }

    // Each frame's boxes are tallied by label, with labels 0 through 13 filling the TokenResult
    // slots in order and absent labels counting 0; for example, labels [2, 2, 9] give count2 = 2
    // and count9 = 1, and any label outside 0..13 is ignored.
    val counts = cards.map { card ->
        val digitCounts = card.boxes.map { it.label }.groupingBy { it }.eachCount()
        TokenResult(
            digitCounts[0] ?: 0,
            digitCounts[1] ?: 0,
            digitCounts[2] ?: 0,
            digitCounts[3] ?: 0,
            digitCounts[4] ?: 0,
            digitCounts[5] ?: 0,
            digitCounts[6] ?: 0,
            digitCounts[7] ?: 0,
            digitCounts[8] ?: 0,
            digitCounts[9] ?: 0,
            digitCounts[10] ?: 0,
            digitCounts[11] ?: 0,
            digitCounts[12] ?: 0,
            digitCounts[13] ?: 0
        )
    }

    // A frame scores its issuer term plus 0.299 plus its card-type term; for example, a Visa frame
    // with count9 = 1 and count8 = 1 gives 0.2 - 0.1 = 0.1, so 0.399 in total when the type term
    // is 0.
    val frameScores = cards.mapIndexed { index, card ->
        val iin = verifyPan?.let { PaymentCardUtils.iin(it) }
        // When verifyPan is non-null its IIN is used in place of the frame's own number, and
        // issuer and type come from verifyPan; the frame's cardNumber is the fallback only when
        // those lookups give null.
        val idNumber = iin ?: card.cardNumber
        val panIssuer = verifyPan?.let { PaymentCardUtils.getCardIssuer(verifyPan) }
        val issuer = panIssuer ?: PaymentCardUtils.getCardIssuer(idNumber)

        val panType = verifyPan?.let { PaymentCardUtils.getCardType(context, verifyPan) }
        val cardType = panType ?: PaymentCardUtils.getCardType(context, idNumber)

        (
            when (issuer) {
                is CardIssuer.Visa -> (counts[index].count9 + counts[index].count2) * 0.2f -
                    (
                        counts[index].count12 + counts[index].count8
                        ) * 0.1f

                is CardIssuer.DinersClub, CardIssuer.JCB, CardIssuer.UnionPay ->
                    (
                        counts[index].count12 + counts[index].count8 + counts[index].count9 + counts[index].count2
                        ) * .1f

                is CardIssuer.Discover -> (
                    counts[index].count12 + counts[index].count8 + counts[index].count9 + counts[index].count2
                    ) * 0.2f

                is CardIssuer.MasterCard ->
                    (counts[index].count12 + counts[index].count8 + counts[index].count2) * 0.2f -
                        counts[index].count9 * 0.1f

                is CardIssuer.AmericanExpress ->
                    (counts[index].count12 + counts[index].count8 + counts[index].count9) * 0.2f -
                        counts[index].count2 * 0.1f

                is CardIssuer.Custom, CardIssuer.Unknown -> 0f
            }
            ) + 0.299f + (
            when (cardType) {
                is CardType.Credit -> counts[index].count7 * 0.2f
                is CardType.Prepaid, is CardType.Debit -> counts[index].count7 * -0.1f
                is CardType.Unknown -> 0f
            }
            )
    }
    // Scores are sorted ascending and the highest is dropped when there is more than one frame, so
    // a single high frame cannot lift the result; for example, [0.5, 0.1] becomes [0.1] with an
    // average of 0.1.
    val consistency = frameScores.sorted().dropLast(if (frameScores.size > 1) 1 else 0).average()
    // The threshold sits just above the 0.299 base, so a frame with a Custom or Unknown issuer and
    // an Unknown type scores exactly 0.299 and fails; the weighted counts must come out positive
    // to pass.
    return consistency > 0.3f
}

/**
 * Serialize the scan payload and return it base 64 encoded, or an empty string if no payload was produced.
 */
@Suppress("LongParameterList")
fun buildEncodedPayload(
    instanceId: String,
    sdkVersion: String?,
    clientDevice: Device?,
    appDetails: AppDetails?,
    scanMeasure: ScanMeasure?,
    details: PaymentCard,
    scanPredictions: List<CardPrediction>?,
    fastPredictions: List<DetectionPrediction>?,
    extras: String?
): String {
    val serializer = PayloadEnvelope.serializer()
    // Only the IIN and last four digits of the pan go into the card details, and the expiry fields
    // stay null when expiry is null; scanExecutionTime is the wall-clock time at which the
    // envelope is built.
    val payload = PayloadEnvelope(
        apiKey = instanceId,
        scanSdkVersionName = sdkVersion,
        clientDevice = clientDevice?.let { ClientDevice.fromDevice(it) },
        scanMeasure = scanMeasure,
        appInfo = appDetails?.let { AppInfo.fromAppDetails(it) },
        scanRequest = ScanRequest(
            cardDetails = CardDetails(
                iin = details.pan?.let { PaymentCardUtils.iin(it) },
                last4 = details.pan?.let { PaymentCardUtils.lastFour(it) },
                expiryDay = details.expiry?.day,
                expiryMonth = details.expiry?.month,
                expiryYear = details.expiry?.year,
                cvc = details.cvc,
                name = details.legalName
            ),
            scanPredictions = scanPredictions?.map { it.toDetectionInput() },
            fastPredictions = fastPredictions?.map { it.toDetectionPredictionInput() }
        ),
        stats = ScanStatistics.fromStats(),
        scanExecutionTime = System.currentTimeMillis(),
        analyticsMetadata = AnalyticsMetadata(null),
        runtimeModelExecutionStats = getLoadedModelVersions().map {
            // Every model reported by getLoadedModelVersions is listed, whether or not it loaded,
            // with its success flag.
            ModelVersion(
                modelClass = it.modelClass,
                mlModelVersion = it.modelVersion,
                mlFrameworkVersion = it.modelFrameworkVersion,
                loadSuccessful = it.success
            )
        }
    )

    val payloadJson = Config.json.encodeToString(serializer, payload)

    val key = PayloadConfig.key
    // The task holds the JSON bytes and PayloadConfig.key and is invoked inside
    // payloadTimer.measure, so its run is timed, and the value that measure returns is what gets
    // encoded.
    val payloadTask = PayloadMeasure(payloadJson.toByteArray(), key)
    val encodedPayload = PayloadConfig.payloadTimer.measure { payloadTask() }

    // A null result becomes an empty string; Base64.DEFAULT inserts line breaks, so a long payload
    // string contains newlines.
    return if (encodedPayload == null) "" else Base64.encodeToString(encodedPayload, Base64.DEFAULT)
}

/**
 * Copies the frame's number, image size, boxes and frame-detail confidences into the CardFrame
 * type used by the scan request.
 */
fun CardPrediction.toDetectionInput() = CardFrame(
    cardNumber = this.cardNumber,
    imageWidth = this.image.width,
    imageHeight = this.image.height,
    boxes = this.boxes.map {
        // Box rectangles are stored as top-left corner plus width and height rather than as four
        // edges.
        DetectionBoxInput(
            x = it.rect.left,
            y = it.rect.top,
            width = it.rect.width(),
            height = it.rect.height(),
            confidence = it.confidence,
            label = it.label
        )
    },
    frameDetails = FrameDetails(
        hasPan = frameDetails.hasPan,
        panSideConfidence = frameDetails.panSideConfidence,
        noPanSideConfidence = frameDetails.noPanSideConfidence,
        noCardConfidence = frameDetails.noCardConfidence
    )
)

/**
 * Fast detection results keep only position, score and the same frame-detail fields.
 */
fun DetectionPrediction.toDetectionPredictionInput() = DetectionInput(
    x = this.x,
    y = this.y,
    score = this.score,
    frameDetails = FrameDetails(
        hasPan = frameDetails.hasPan,
        panSideConfidence = frameDetails.panSideConfidence,
        noPanSideConfidence = frameDetails.noPanSideConfidence,
        noCardConfidence = frameDetails.noCardConfidence
    )
)

/**
 * Reorder each feature map's block of locations, read as rows as long as the feature map size, into column order.
 */
fun reorderLocations(
    locations: Array<FloatArray>,
    featureMapSizes: IntArray,
    classes: Int,
    variant: Int
): Array<FloatArray> {
    // The output length is the sum of all block sizes, and locations[0] must hold at least that
    // many values or the reads below throw.
    val reorderedOutput = FloatArray(
        featureMapSizes.map { it * it * classes * variant }.sum()
    )
    var outIdx = 0
    var inIdx = 0

    // Each block of size B = m * m * classes * variant is read as B / m rows of m values and
    // written out column by column.
    featureMapSizes.forEach { map ->
        val blockSize = map * map * classes * variant
        val max = map - 1
        var cur = 0
        var k = 0
        // The outer loop runs once per feature map, because the nested passes below fill exactly
        // blockSize entries.
        while (cur < blockSize) {
            while (k <= max) {
                // For column k, l visits k, k + m, k + 2m and so on, which is B / m reads; for
                // example, with m = 2 and classes = variant = 1, B = 4 and input [a, b, c, d]
                // comes out as [a, c, b, d].
                for (l in k until blockSize - max + k step map) {
                    reorderedOutput[outIdx + cur] = locations[0][inIdx + l]
                    cur += 1
                }
                k++
            }
            // Both offsets advance by the same B because each input block and its output block
            // have equal size, which keeps later blocks aligned.
            inIdx += blockSize
            outIdx += blockSize
        }
    }

    // Only row 0 of the input is read, and the result is returned as a single-row array in the
    // same shape.
    return arrayOf(reorderedOutput)
}
