package com.beldalio.cardverifyui.analyzer.detect

import android.graphics.RectF

/**
 * One box the detector found in a frame: where it is, how sure the detector is, and its label.
 */
data class DetectionBox(
    val rect: RectF,
    val confidence: Float,
    val label: Int
)
