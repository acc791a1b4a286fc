package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/** A site near the device; coordinates and distance arrive as strings. */
data class NotifySite(
    val id: Int,
    @SerializedName("distance_meters")
    val distanceMeters: String?,
    val latitude: String,
    val longitude: String,
    @SerializedName("beacon_minor")
    val beaconMinor: Int?,
)
