package com.beldalio.cardverifyui.verify

/**
 * How many boxes of each label, 0 to 13, one frame's prediction holds.
 */
data class TokenResult(
    val count0: Int,
    val count1: Int,
    val count2: Int,
    val count3: Int,
    val count4: Int,
    val count5: Int,
    val count6: Int,
    val count7: Int,
    val count8: Int,
    val count9: Int,
    val count10: Int,
    val count11: Int,
    val count12: Int,
    val count13: Int
)
