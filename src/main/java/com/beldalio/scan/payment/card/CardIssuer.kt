/*
 * Card networks as singleton objects of a sealed class, so a when over them needs no else branch.
 */
package com.beldalio.scan.payment.card

/**
 * The network that issued a card.
 */
sealed class CardIssuer {
    object Visa : CardIssuer()
    object MasterCard : CardIssuer()
    object AmericanExpress : CardIssuer()
    object Discover : CardIssuer()
    object DinersClub : CardIssuer()
    object JCB : CardIssuer()
    object UnionPay : CardIssuer()
    object Custom : CardIssuer()
    object Unknown : CardIssuer()
}
