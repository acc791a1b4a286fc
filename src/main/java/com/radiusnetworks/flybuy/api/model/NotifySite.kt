package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/** A site that a Notify campaign covers, with its distance from the point the sync asked about. */
data class NotifySite(
    val id: Int,
    @SerializedName("distance_meters")
    val distanceMeters: String? = null,
    val latitude: String,
    val longitude: String,
    @SerializedName("beacon_minor")
    val beaconMinor: Int? = null
)
