package com.radiusnetworks.flybuy.sdk.data.location

/** A circle on the map; the radius is in meters. */
data class CircularRegion(
    val latitude: Double,
    val longitude: Double,
    val radius: Float
)
