/*
 * Card categories that getCardType maps the asset table's types onto.
 */
package com.beldalio.scan.payment.card

sealed class CardType {
    object Credit : CardType()
    object Debit : CardType()
    object Prepaid : CardType()
    object Unknown : CardType()
}
