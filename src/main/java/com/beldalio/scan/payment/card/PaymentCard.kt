package com.beldalio.scan.payment.card

/**
 * A card as scanned or entered.
 */
data class PaymentCard(
    val pan: String?,
    val expiry: CardExpiry?,
    val cvc: String?,
    val legalName: String?
)

/**
 * A card's expiry date as printed on it; most cards show no day.
 */
data class CardExpiry(
    val day: String?,
    val month: String,
    val year: String
)
