package com.radiusnetworks.flybuy.sdk.notify.data.notification

import android.content.Context
import com.radiusnetworks.flybuy.api.network.FlyBuyApi

/** The server side of Notify: the API that FlyBuyCore was configured with. */
class NotifyRemoteRepository(val context: Context) {
    /**
     * Fetched on every access rather than stored, so it always follows what getInstance returns.
     */
    val api: FlyBuyApi
        get() = FlyBuyApi.getInstance(context)
}
