package com.radiusnetworks.flybuy.sdk.data.app

import com.google.gson.annotations.SerializedName
import com.radiusnetworks.flybuy.api.model.ETASettings
import com.radiusnetworks.flybuy.sdk.data.notify.NotifyConfig

/** The SDK settings the server sends; a missing part is null. */
data class SdkConfig(
    @SerializedName("eta_config")
    val etaConfig: ETASettings? = null,
    @SerializedName("notify_max_sites")
    val notifyMaxSites: Int? = null,
    @SerializedName("notify_config")
    val notifyConfig: NotifyConfig? = null
)
