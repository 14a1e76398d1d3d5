/*
 * Derives facts about a card number from its digits: the IIN and last four by slicing, the issuer
 * by matching leading digits against fixed ranges, and the card type from a CSV asset read on the
 * IO dispatcher. No method strips spaces or checks the number first.
 */
package com.beldalio.scan.payment.card

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PaymentCardUtils {
    private const val IIN_LENGTH = 6
    private const val CARD_TYPES_ASSET = "card_types.csv"

    /**
     * Issuers by ranges of a card number's leading digits; the first range that holds them wins.
     */
    private val ISSUER_RANGES = listOf(
        Triple(4, 4, CardIssuer.Visa),
        Triple(51, 55, CardIssuer.MasterCard),
        Triple(2221, 2720, CardIssuer.MasterCard),
        Triple(34, 34, CardIssuer.AmericanExpress),
        Triple(37, 37, CardIssuer.AmericanExpress),
        Triple(6011, 6011, CardIssuer.Discover),
        Triple(644, 649, CardIssuer.Discover),
        Triple(65, 65, CardIssuer.Discover),
        Triple(300, 305, CardIssuer.DinersClub),
        Triple(3095, 3095, CardIssuer.DinersClub),
        Triple(36, 36, CardIssuer.DinersClub),
        Triple(38, 39, CardIssuer.DinersClub),
        Triple(3528, 3589, CardIssuer.JCB),
        Triple(62, 62, CardIssuer.UnionPay),
        Triple(81, 81, CardIssuer.UnionPay)
    )

    /**
     * A number shorter than six characters is returned whole.
     */
    fun iin(pan: String): String = pan.take(IIN_LENGTH)

    fun lastFour(pan: String): String = pan.takeLast(4)

    /**
     * A range's lower bound sets how many leading digits are compared: 2221..2720 reads four, so a
     * number starting 2300 gives MasterCard, and a number shorter than four digits skips that
     * range.
     */
    fun getCardIssuer(pan: String): CardIssuer = ISSUER_RANGES.firstOrNull { (from, to) ->
        val digits = from.toString().length
        pan.length >= digits && pan.take(digits).toIntOrNull()?.let { it in from..to } == true
    }?.third ?: CardIssuer.Unknown

    /**
     * Looks the card number up in the app's table of IIN prefixes and card types (assets/card_types.csv);
     * the longest prefix the number starts with wins.
     */
    suspend fun getCardType(context: Context, pan: String): CardType = withContext(Dispatchers.IO) {
        // useLines closes the asset when done; with rows 4,credit and 4111,debit, a number
        // starting 4111 matches both prefixes and the longer one gives debit.
        val type = context.assets.open(CARD_TYPES_ASSET).bufferedReader().useLines { lines ->
            lines.filter { it.isNotBlank() && !it.startsWith("#") }
                .map { it.split(",").map(String::trim) }
                .filter { pan.startsWith(it[0]) }
                .maxByOrNull { it[0].length }
                ?.get(1)
        }
        when (type) {
            "credit" -> CardType.Credit
            "debit" -> CardType.Debit
            "prepaid" -> CardType.Prepaid
            else -> CardType.Unknown
        }
    }
}
