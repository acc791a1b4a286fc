package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * A Notify campaign as the server sends it; days are ISO dates ("2024-05-01"). Every field has a
 * default so Gson builds it through the no-arg constructor and an absent field keeps its default.
 */
data class NotifyCampaign(
    val id: Int = 0,
    @SerializedName("start_day")
    val startDay: String = "",
    @SerializedName("end_day")
    val endDay: String = "",
    val repeatability: NotifyRepeatability = NotifyRepeatability.once,
    @SerializedName("geofence_radius_meters")
    val geofenceRadiusMeters: Int? = null,
    val content: NotifyCampaignContent = NotifyCampaignContent(),
    @SerializedName("defer_on_pickup")
    val deferOnPickup: Boolean = false,
    @SerializedName("region_type")
    val regionType: NotifyCampaignRegionType = NotifyCampaignRegionType.geofence,
    @SerializedName("beacon_uuid")
    val beaconUUID: String? = null,
    @SerializedName("beacon_major")
    val beaconMajor: Int? = null
)

/** The notification a campaign shows; metadata is a JSON object in a string. */
data class NotifyCampaignContent(
    val metadata: String? = null,
    val notification: NotifyCampaignNotification = NotifyCampaignNotification(),
    @SerializedName("deep_link_url")
    val deepLinkUrl: String? = null
)

/**
 * An absent notification object still yields this, with title and body both null.
 */
data class NotifyCampaignNotification(
    val title: String? = null,
    val body: String? = null
)

/** Stored by constant name, as the notify database's SQL writes them. */
enum class NotifyCampaignRegionType { geofence, beacon }

/**
 * Gson matches JSON values to constant names, so these lowercase names are the wire values. A
 * campaign without the field is once.
 */
enum class NotifyRepeatability { once, daily }
