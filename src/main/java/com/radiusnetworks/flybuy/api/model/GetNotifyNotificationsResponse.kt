package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * The campaigns near the device: one entry per campaign (and site, for geofence campaigns), the
 * campaigns and sites they name, and how long the client must wait between requests.
 */
data class GetNotifyNotificationsResponse(
    val data: List<NotifyNotification>?,
    val included: GetNotifyNotificationsIncluded?,
    @SerializedName("min_sync_interval_seconds")
    val minSyncIntervalSeconds: Long,
)

/**
 * siteId is null for entries tied to no site. Gson bypasses Kotlin's null checks, so a missing
 * campaign_id reads as 0.
 */
data class NotifyNotification(
    @SerializedName("campaign_id")
    val campaignId: Int,
    @SerializedName("site_id")
    val siteId: Int?,
)
