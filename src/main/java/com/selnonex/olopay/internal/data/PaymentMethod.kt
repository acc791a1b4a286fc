/*
 * Wraps a Stripe payment method behind the SDK's IPaymentMethod properties and makes it
 * parcelable. Each property reads the wrapped object again on every access. A missing string
 * becomes empty and a missing brand becomes Unknown before it is converted. Live mode maps to
 * Production and anything else to Test. Parceling writes only the wrapped Stripe object, and the
 * Parcel constructor reads it back with this class's loader, so writeToParcel and that constructor
 * must stay in step.
 */
package com.selnonex.olopay.internal.data

import android.os.Parcel
import android.os.Parcelable
import com.selnonex.olopay.data.CardBrand
import com.selnonex.olopay.data.IPaymentMethod
import com.selnonex.olopay.data.OloPayEnvironment
import com.stripe.android.model.wallets.Wallet

/**
 * A payment method as the payment service returned it. Missing strings read as empty.
 */
data class PaymentMethod(internal val _paymentMethod: com.stripe.android.model.PaymentMethod) :
    Parcelable, IPaymentMethod {

    /**
     * A parcel that holds null where the wrapped object should be fails here with a
     * NullPointerException.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(PaymentMethod::class.java.classLoader)!!)

    override val id: String get() = _paymentMethod.id ?: ""
    override val cardType: CardBrand
        get() = CardBrand.convertFrom(_paymentMethod.card?.brand ?: com.stripe.android.model.CardBrand.Unknown)
    override val last4: String get() = _paymentMethod.card?.last4 ?: ""
    /**
     * Unlike the string properties, the expiry numbers stay null when there is no card.
     */
    override val expirationMonth: Int? get() = _paymentMethod.card?.expiryMonth
    override val expirationYear: Int? get() = _paymentMethod.card?.expiryYear
    override val postalCode: String get() = _paymentMethod.billingDetails?.address?.postalCode ?: ""
    override val country: String get() = _paymentMethod.billingDetails?.address?.country ?: ""
    override val isGooglePay: Boolean get() = _paymentMethod.card?.wallet is Wallet.GooglePayWallet
    override val environment: OloPayEnvironment
        get() = if (_paymentMethod.liveMode) OloPayEnvironment.Production else OloPayEnvironment.Test

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(_paymentMethod, flags)
    }

    companion object CREATOR : Parcelable.Creator<PaymentMethod> {
        override fun createFromParcel(parcel: Parcel): PaymentMethod {
            return PaymentMethod(parcel)
        }

        override fun newArray(size: Int): Array<PaymentMethod?> {
            return arrayOfNulls(size)
        }
    }
}
