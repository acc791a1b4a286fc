package com.selnonex.olopay.googlepay

import android.os.Parcel
import android.os.Parcelable

/**
 * Google Pay settings: the merchant name shown on the payment sheet and the merchant's country.
 * Its fields are written inline, so CREATOR reads them back in the same order.
 */
data class Config(
    val merchantName: String,
    val countryCode: String
) : Parcelable {

    /**
     * No field holds a file descriptor, so there are no content flags.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes only the two strings, and both are non-null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(merchantName)
        parcel.writeString(countryCode)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Config> = object : Parcelable.Creator<Config> {
            override fun createFromParcel(parcel: Parcel): Config {
                // Reads in write order; the !! throws only on a parcel that holds null where a
                // string was written.
                return Config(parcel.readString()!!, parcel.readString()!!)
            }

            override fun newArray(size: Int): Array<Config?> {
                return arrayOfNulls(size)
            }
        }
    }
}
