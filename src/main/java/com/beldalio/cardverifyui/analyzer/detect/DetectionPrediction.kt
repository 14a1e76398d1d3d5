package com.beldalio.cardverifyui.analyzer.detect

import com.beldalio.cardverifyui.analyzer.FrameDetails

/**
 * The fast detector's result for one frame: the card's position and its score.
 */
data class DetectionPrediction(
    val x: Float,
    val y: Float,
    val score: Float,
    val frameDetails: FrameDetails
)
