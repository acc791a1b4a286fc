/*
 * Wraps a Stripe CVV token so that it can be exposed through ICvvUpdateToken and sent through a
 * Parcel. Id and environment are read from the wrapped token on each access. Parceling writes only
 * the token, which the Parcel constructor reads back.
 */
package com.selnonex.olopay.internal.data

import android.os.Parcel
import android.os.Parcelable
import com.selnonex.olopay.data.ICvvUpdateToken
import com.selnonex.olopay.data.OloPayEnvironment
import com.stripe.android.model.Token

data class CvvUpdateToken(internal val _cvvToken: Token): Parcelable, ICvvUpdateToken {

    /**
     * Reads back the token stored by writeToParcel; the !! throws if the parcel held null where
     * the token should be.
     */
    constructor(parcel: Parcel): this(parcel.readParcelable(CvvUpdateToken::class.java.classLoader)!!)

    override val id: String get() = _cvvToken.id
    override val environment: OloPayEnvironment
        get() {
            // A token with livemode set maps to Production, and every other token maps to Test.
            return if (_cvvToken.livemode) {
                OloPayEnvironment.Production
            } else {
                OloPayEnvironment.Test
            }
        }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(_cvvToken, flags)
    }

    companion object CREATOR: Parcelable.Creator<CvvUpdateToken> {

        override fun createFromParcel(parcel: Parcel): CvvUpdateToken {
            return CvvUpdateToken(parcel)
        }

        override fun newArray(size: Int): Array<CvvUpdateToken?> {
            return arrayOfNulls(size)
        }
    }

    override fun toString(): String {
        return "${javaClass.name}(${listOf(
            "id=$id",
            "environment=$environment"
        ).joinToString(", ")})"
    }
}
