package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * A Notify campaign as the server sends it. Days are ISO dates; metadata is a JSON object in a
 * string.
 */
data class NotifyCampaign(
    val id: Int,
    @SerializedName("start_day")
    val startDay: String,
    @SerializedName("end_day")
    val endDay: String,
    val repeatability: NotifyRepeatability,
    @SerializedName("geofence_radius_meters")
    val geofenceRadiusMeters: Int?,
    @SerializedName("defer_on_pickup")
    val deferOnPickup: Boolean,
    @SerializedName("region_type")
    val regionType: NotifyCampaignRegionType,
    @SerializedName("beacon_uuid")
    val beaconUUID: String?,
    @SerializedName("beacon_major")
    val beaconMajor: Int?,
    val content: NotifyCampaignContent,
)

data class NotifyCampaignContent(
    val metadata: String?,
    val notification: NotifyCampaignNotification,
    @SerializedName("deep_link_url")
    val deepLinkUrl: String?,
)

data class NotifyCampaignNotification(
    val title: String?,
    val body: String?,
)
