package com.radiusnetworks.flybuy.sdk.notify.room.domain

/**
 * A row of the sites table; distance is stored in the distanceMeters column.
 */
data class Site(
    val id: Int,
    val distance: Float,
    val latitude: String,
    val longitude: String,
    val beaconMinor: Int?,
)
