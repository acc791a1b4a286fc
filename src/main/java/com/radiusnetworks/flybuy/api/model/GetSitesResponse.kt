/*
 * Gson targets for one page of the sites endpoint: the SiteModel rows, the pickup configs and
 * sites sent alongside them under included, and the page counters. A site names its pickup config
 * only through pickupConfigId, which matches a PickupConfigModel.id in included. toPickupConfigs
 * turns that list into a map keyed by id.
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName
import com.radiusnetworks.flybuy.sdk.data.pickup_config.OrderProgressState

/** One page of sites; the pickup configs the sites name come in `included`. */
data class GetSitesResponse(
    val data: List<SiteModel>? = null,
    val included: IncludedModel? = null,
    val pages: PagesModel = PagesModel()
)

/**
 * Either list is null when its key is absent from the body.
 */
data class IncludedModel(
    @SerializedName("pickup_configs")
    val pickupConfigs: List<PickupConfigModel>? = null,
    val sites: List<SiteModel>? = null
)

/**
 * With both defaults at 1, a body without page fields reads as page 1 of 1.
 */
data class PagesModel(
    @SerializedName("current_page")
    val currentPage: Int = 1,
    @SerializedName("total_pages")
    val totalPages: Int = 1
)

/**
 * A null order_progress_states becomes an empty list in toPickupConfigs.
 */
data class PickupConfigModel(
    val id: Int,
    @SerializedName("order_progress_states")
    val orderProgressStates: List<OrderProgressState>? = null
)

/**
 * Latitude and longitude stay strings, as the server sends them, and need parsing before use as
 * numbers.
 */
data class SiteModel(
    val id: Int,
    val name: String? = null,
    val phone: String? = null,
    @SerializedName("street_address")
    val streetAddress: String? = null,
    @SerializedName("full_address")
    val fullAddress: String? = null,
    val locality: String? = null,
    val region: String? = null,
    val country: String? = null,
    @SerializedName("postal_code")
    val postalCode: String? = null,
    val latitude: String? = null,
    val longitude: String? = null,
    @SerializedName("cover_photo_url")
    val coverPhotoUrl: String? = null,
    @SerializedName("icon_url")
    val iconUrl: String? = null,
    val instructions: String? = null,
    val description: String? = null,
    @SerializedName("partner_identifier")
    val partnerIdentifier: String? = null,
    val geofence: Geofence? = null,
    @SerializedName("wrong_site_arrival_radius")
    val wrongSiteArrivalRadius: Double? = null,
    @SerializedName("operational_status")
    val operationalStatus: String? = null,
    @SerializedName("prearrival_seconds")
    val prearrivalSeconds: Int? = null,
    @SerializedName("pickup_config_id")
    val pickupConfigId: Int? = null
)
