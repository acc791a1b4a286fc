package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertisingSetCallback

/** Makes the callback of the advertising set that [PresenceService] starts on O and later. */
internal object AdvertisingSetCallbackFactory : () -> AdvertisingSetCallback {
    /**
     * A fresh callback on every call, not a shared one.
     */
    override fun invoke(): AdvertisingSetCallback = PresenceAdvertisingSetCallback()
}
