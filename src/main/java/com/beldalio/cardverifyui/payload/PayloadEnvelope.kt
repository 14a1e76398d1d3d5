/*
 * Serializable shapes of the verification payload: PayloadEnvelope nests a ScanRequest holding the
 * card details and the per-frame CardFrame and DetectionInput lists, beside device, app,
 * statistics and model records. JSON keys follow the property names. FrameDetails here copies the
 * analyzer's FrameDetails field for field but is a separate type, so values must be copied across
 * by hand.
 */
package com.beldalio.cardverifyui.payload

import com.beldalio.scan.framework.api.dto.AppInfo
import com.beldalio.scan.framework.api.dto.ClientDevice
import com.beldalio.scan.framework.api.dto.ScanStatistics
import kotlinx.serialization.Serializable

/**
 * The scan payload sent for verification.
 */
@Serializable
data class PayloadEnvelope(
    val apiKey: String,
    val scanSdkVersionName: String?,
    val clientDevice: ClientDevice?,
    val scanMeasure: ScanMeasure?,
    val appInfo: AppInfo?,
    val scanRequest: ScanRequest,
    val stats: ScanStatistics,
    val scanExecutionTime: Long,
    val analyticsMetadata: AnalyticsMetadata,
    val runtimeModelExecutionStats: List<ModelVersion>
)

/**
 * Either prediction list may be null, independently of the other.
 */
@Serializable
data class ScanRequest(
    val cardDetails: CardDetails,
    val scanPredictions: List<CardFrame>?,
    val fastPredictions: List<DetectionInput>?
)

/**
 * The scanned card; of its number only the IIN and last four digits.
 */
@Serializable
data class CardDetails(
    val iin: String?,
    val last4: String?,
    val expiryDay: String?,
    val expiryMonth: String?,
    val expiryYear: String?,
    val cvc: String?,
    val name: String?
)

/**
 * Only the image's width and height are kept, not its pixels; box coordinates are plain floats in
 * DetectionBoxInput.
 */
@Serializable
data class CardFrame(
    val cardNumber: String,
    val imageWidth: Int,
    val imageHeight: Int,
    val boxes: List<DetectionBoxInput>,
    val frameDetails: FrameDetails
)

@Serializable
data class DetectionBoxInput(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val confidence: Float,
    val label: Int
)

@Serializable
data class DetectionInput(
    val x: Float,
    val y: Float,
    val score: Float,
    val frameDetails: FrameDetails
)

@Serializable
data class FrameDetails(
    val hasPan: Boolean,
    val panSideConfidence: Float,
    val noPanSideConfidence: Float,
    val noCardConfidence: Float
)

/**
 * Field names differ from ModelLoadDetails, so callers map them one by one.
 */
@Serializable
data class ModelVersion(
    val modelClass: String,
    val mlModelVersion: String,
    val mlFrameworkVersion: String,
    val loadSuccessful: Boolean
)

/**
 * Measurements the caller took of its scan.
 */
@Serializable
class ScanMeasure

@Serializable
data class AnalyticsMetadata(
    val metadata: String?
)
