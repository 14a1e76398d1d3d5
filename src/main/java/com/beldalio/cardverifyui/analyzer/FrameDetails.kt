package com.beldalio.cardverifyui.analyzer

/**
 * What the frame classifier saw in one frame: whether a card number is shown, and its confidence
 * in the number side, the other side and no card.
 */
data class FrameDetails(
    val hasPan: Boolean,
    val panSideConfidence: Float,
    val noPanSideConfidence: Float,
    val noCardConfidence: Float
)
