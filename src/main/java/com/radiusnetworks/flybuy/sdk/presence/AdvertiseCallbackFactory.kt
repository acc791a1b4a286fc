/*
 * Each invoke returns a new callback that forwards the outcome of legacy advertising to the
 * PresenceManager singleton.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseSettings
import com.radiusnetworks.flybuy.sdk.logging.logwtf

/**
 * Makes the callback of the advertising that [PresenceService] starts before O. It reports as
 * [PresenceAdvertisingSetCallback] does: already started counts as started.
 */
internal object AdvertiseCallbackFactory : () -> AdvertiseCallback {
    override fun invoke(): AdvertiseCallback = object : AdvertiseCallback() {
        override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
            PresenceManager.getInstance().notifyStarted()
        }

        override fun onStartFailure(errorCode: Int) {
            // An advertiser that is already running counts as success, so the app still gets
            // onStarted.
            if (errorCode == ADVERTISE_FAILED_ALREADY_STARTED) {
                PresenceManager.getInstance().notifyStarted()
            } else {
                PresenceManager.getInstance().notifyError(
                    error = PresenceError(
                        errorType = PresenceErrorType.FAILED_TO_START_ADVERTISING
                    )
                )
                // Any other code reaches the app only as a generic failure. The raw code goes to
                // the log.
                logwtf(true, message = "Unhandled error: $errorCode")
            }
        }
    }
}
