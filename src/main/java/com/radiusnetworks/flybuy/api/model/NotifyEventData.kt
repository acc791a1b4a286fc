package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/** One upload of analytics events from an app instance. */
data class NotifyEventData(
    val app_instance_id: String,
    val events: List<NotifyEvent>,
)

/**
 * One analytics event. occurredAt is kept as the sent string, and params are flat string pairs.
 */
data class NotifyEvent(
    val id: String,
    val name: String,
    @SerializedName("occurred_at")
    val occurredAt: String,
    @SerializedName("campaign_id")
    val campaignId: Int,
    val params: Map<String, String>,
)
