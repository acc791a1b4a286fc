/*
 * Passes the results of advertising-set operations on to the PresenceManager singleton. A success
 * status reports that advertising has started. Any other status reports a
 * FAILED_TO_START_ADVERTISING error and logs the raw status code. Both callbacks can report a
 * start, so a single advertising session may call notifyStarted more than once.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertisingSet
import android.bluetooth.le.AdvertisingSetCallback
import com.radiusnetworks.flybuy.sdk.logging.logi
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logwtf

internal class PresenceAdvertisingSetCallback : AdvertisingSetCallback() {
    override fun onAdvertisingDataSet(advertisingSet: AdvertisingSet?, status: Int) {
        super.onAdvertisingDataSet(advertisingSet, status)

        loge(true, message = "Advertising Data Set: $status")
        when (status) {
            AdvertisingSetCallback.ADVERTISE_SUCCESS -> {
                logi(true, message = "Advertising Data Set: $advertisingSet")
                // The data-set result also counts as a start, so listeners must tolerate repeated
                // start notices.
                PresenceManager.getInstance().notifyStarted()
            }
            else -> {
                PresenceManager.getInstance().notifyError(
                    error = PresenceError(
                        errorType = PresenceErrorType.FAILED_TO_START_ADVERTISING,
                    )
                )
                logwtf(true, message = "Unhandled error: $status")
            }
        }
    }

    override fun onAdvertisingSetStarted(
        advertisingSet: AdvertisingSet?,
        txPower: Int,
        status: Int
    ) {
        super.onAdvertisingSetStarted(advertisingSet, txPower, status)
        when (status) {
            AdvertisingSetCallback.ADVERTISE_SUCCESS -> {
                PresenceManager.getInstance().notifyStarted()

            }
            // An already-running set is treated as a success, so a repeated start does not show up
            // as an error.
            AdvertisingSetCallback.ADVERTISE_FAILED_ALREADY_STARTED -> {
                PresenceManager.getInstance().notifyStarted()
            }
            else -> {
                // The error goes to the manager before the status is logged, and it carries only
                // the error type, not the numeric status.
                PresenceManager.getInstance().notifyError(
                    error = PresenceError(
                        errorType = PresenceErrorType.FAILED_TO_START_ADVERTISING
                    )
                )
                logwtf(true, message = "Unhandled error: $status")
            }
        }
    }
}
