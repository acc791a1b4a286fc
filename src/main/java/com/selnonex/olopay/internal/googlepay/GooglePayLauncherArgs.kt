/*
 * Carries the launcher's config, currency code, amount and optional transaction id as one
 * Parcelable stored under a single extra key. writeToParcel and Creator.createFromParcel must
 * handle the fields in the same order: config, currency code, amount, transaction id.
 */
package com.selnonex.olopay.internal.googlepay

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.selnonex.olopay.googlepay.Config

internal data class GooglePayLauncherArgs(
    internal val config: Config,
    internal val currencyCode: String,
    internal val amount: Int,
    internal val transactionId: String? = null
) : Parcelable {

    internal fun toBundle(): Bundle {
        // Stores this instance under EXTRA_ARGS, the same key fromIntent reads back.
        return bundleOf(EXTRA_ARGS to this)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match createFromParcel exactly, or later fields read the wrong
     * bytes.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        config.writeToParcel(parcel, flags)
        parcel.writeString(currencyCode)
        parcel.writeInt(amount)
        parcel.writeString(transactionId)
    }

    companion object {
        private const val EXTRA_ARGS = "extra_args"

        @JvmField
        val CREATOR: Parcelable.Creator<GooglePayLauncherArgs> = Creator()

        /**
         * Returns null when the intent has no extra under EXTRA_ARGS.
         */
        internal fun fromIntent(intent: Intent): GooglePayLauncherArgs? {
            return intent.getParcelableExtra(EXTRA_ARGS)
        }
    }

    class Creator : Parcelable.Creator<GooglePayLauncherArgs> {
        override fun createFromParcel(parcel: Parcel): GooglePayLauncherArgs {
            // currencyCode is asserted non-null because it was written from a non-null property,
            // while transactionId may read back as null.
            return GooglePayLauncherArgs(
                Config.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<GooglePayLauncherArgs?> {
            return arrayOfNulls(size)
        }
    }
}
