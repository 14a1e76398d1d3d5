package com.beldalio.cardverifyui.analyzer.ocr

import android.graphics.Bitmap
import com.beldalio.cardverifyui.analyzer.FrameDetails
import com.beldalio.cardverifyui.analyzer.detect.DetectionBox

/**
 * The card number read from one frame's image, with the labelled boxes it was read from.
 */
data class CardPrediction(
    val cardNumber: String,
    val image: Bitmap,
    val boxes: List<DetectionBox>,
    val frameDetails: FrameDetails
)
