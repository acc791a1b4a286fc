/*
 * Holds a pickup site and builds it from the server's site model, filling in defaults for values
 * the model may lack. The geofence is kept only when both of its coordinates parse as numbers.
 * location turns the text coordinates into an Android Location each time it is read.
 */
package com.radiusnetworks.flybuy.sdk.data.room.domain

import android.location.Location
import com.radiusnetworks.flybuy.api.model.SiteModel
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig

/** A pickup site (table sites, and embedded in orders with the prefix site_). */
data class Site(
    val id: Int,
    val name: String?,
    val phone: String?,
    val streetAddress: String?,
    val fullAddress: String?,
    val locality: String?,
    val region: String?,
    val country: String?,
    val postalCode: String?,
    val latitude: String?,
    val longitude: String?,
    val coverPhotoUrl: String?,
    val iconUrl: String?,
    val instructions: String?,
    val description: String?,
    val partnerIdentifier: String?,
    val geofence: CircularRegion?,
    val wrongSiteArrivalRadius: Double,
    val operationalStatus: String,
    val prearrivalSeconds: Int,
    val pickupConfig: PickupConfig
) {
    /** A site without a pickup config gets an empty one (no order progress states). */
    constructor(model: SiteModel, config: PickupConfig?) : this(
        model.id, model.name, model.phone, model.streetAddress, model.fullAddress, model.locality,
        model.region, model.country, model.postalCode, model.latitude, model.longitude,
        model.coverPhotoUrl, model.iconUrl, model.instructions, model.description,
        model.partnerIdentifier,
        model.geofence?.let { geofence ->
            val latitude = geofence.latitude.toDoubleOrNull()
            val longitude = geofence.longitude.toDoubleOrNull()
            // If either coordinate fails to parse, the whole geofence is dropped, and SiteDao_Impl
            // then stores NULL in all three geofence columns.
            if (latitude != null && longitude != null) {
                CircularRegion(latitude, longitude, radius = geofence.radiusMeters)
            } else {
                null
            }
        },
        model.wrongSiteArrivalRadius ?: 0.0,
        model.operationalStatus ?: "",
        model.prearrivalSeconds ?: 0,
        config ?: PickupConfig()
    )

    /** The site's coordinates, or null when it has none that parse. */
    val location: Location?
        get() {
            // Returns null as soon as either coordinate is missing or not numeric. Each read
            // builds a new Location, so callers never share one.
            val lat = latitude?.toDoubleOrNull() ?: return null
            val lng = longitude?.toDoubleOrNull() ?: return null
            return Location("site").apply {
                this.latitude = lat
                this.longitude = lng
            }
        }
}
