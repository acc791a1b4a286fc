/*
 * Defines the card brands the SDK exposes, each with a display label, and converts a Stripe card
 * brand into one of them.
 */
package com.selnonex.olopay.data

enum class CardBrand(val description: String) {
    Visa("Visa"),
    AmericanExpress("Amex"),
    Discover("Discover"),
    MasterCard("Mastercard"),
    Unsupported("Unsupported"),
    Unknown("Unknown");

    companion object {
        /**
         * Visa, Discover, AmericanExpress and MasterCard map to their same-named values. JCB,
         * DinersClub and UnionPay become Unsupported, and every other Stripe brand falls to
         * Unknown.
         */
        internal fun convertFrom(brand: com.stripe.android.model.CardBrand): CardBrand {
            return when(brand) {
                com.stripe.android.model.CardBrand.Visa -> Visa
                com.stripe.android.model.CardBrand.Discover -> Discover
                com.stripe.android.model.CardBrand.AmericanExpress -> AmericanExpress
                com.stripe.android.model.CardBrand.JCB -> Unsupported
                com.stripe.android.model.CardBrand.MasterCard -> MasterCard
                com.stripe.android.model.CardBrand.DinersClub -> Unsupported
                com.stripe.android.model.CardBrand.UnionPay -> Unsupported
                else -> Unknown
            }
        }
    }
}
