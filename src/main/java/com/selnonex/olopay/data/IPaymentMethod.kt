/*
 * Describes a parcelable payment method's card details. Only the expiration month and year may be
 * null.
 */
package com.selnonex.olopay.data

import android.os.Parcelable

interface IPaymentMethod : Parcelable {
    val cardType: CardBrand
    val country: String
    val environment: OloPayEnvironment
    val expirationMonth: Int?
    val expirationYear: Int?
    val id: String
    val isGooglePay: Boolean
    val last4: String
    val postalCode: String
}
