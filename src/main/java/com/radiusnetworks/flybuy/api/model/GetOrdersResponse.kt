package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo

/** The customer's open orders; their sites and those sites' pickup configs come in `included`. */
data class GetOrdersResponse(
    val data: List<OrderModel>? = null,
    val included: IncludedModel? = null
)

/** An order as the server sends it; times are ISO-8601 strings. */
data class OrderModel(
    val id: Int,
    val type: String? = null,
    @SerializedName("created_at") val createdAt: String,
    @SerializedName("arrived_at") val arrivedAt: String? = null,
    @SerializedName("updated_at") val updatedAt: String,
    @SerializedName("redeemed_at") val redeemedAt: String? = null,
    @SerializedName("customer_state") val customerState: String,
    val state: String,
    @SerializedName("eta_at") val etaAt: String? = null,
    @SerializedName("display_name") val displayName: String? = null,
    @SerializedName("display_detail") val displayDetail: String? = null,
    @SerializedName("partner_identifier") val partnerIdentifier: String? = null,
    @SerializedName("partner_identifier_for_customer") val partnerIdentifierForCustomer: String? = null,
    @SerializedName("partner_identifier_for_crew") val partnerIdentifierForCrew: String? = null,
    @SerializedName("redemption_code") val redemptionCode: String? = null,
    @SerializedName("customer_id") val customerId: String? = null,
    @SerializedName("pickup_window_start") val pickupWindowStart: String? = null,
    @SerializedName("pickup_window_end") val pickupWindowEnd: String? = null,
    @SerializedName("pickup_type") val pickupType: String? = null,
    @SerializedName("site_id") val siteId: Int,
    val customer: CustomerInfo,
    @SerializedName("customer_rating_value") val customerRatingValue: Int? = null,
    @SerializedName("customer_rating_comments") val customerRatingComments: String? = null,
    @SerializedName("push_token") val pushToken: String? = null,
    @SerializedName("always_show_vehicle_info_fields") val alwaysShowVehicleInfoFields: Boolean = false,
    @SerializedName("customer_name_editing_enabled") val customerNameEditingEnabled: Boolean = false,
    @SerializedName("pickup_type_selection_enabled") val pickupTypeSelectionEnabled: Boolean = false,
    @SerializedName("require_vehicle_info_if_visible") val requireVehicleInfoIfVisible: Boolean = false,
    @SerializedName("curbside_localized_string") val curbsideLocalizedString: String? = null,
    @SerializedName("pickup_localized_string") val pickupLocalizedString: String? = null,
    @SerializedName("location_tracking_enabled") val locationTrackingEnabled: Boolean = false,
    @SerializedName("project_accent_color") val projectAccentColor: String? = null,
    @SerializedName("project_accent_text_color") val projectAccentTextColor: String? = null,
    @SerializedName("spot_identifier") val spotIdentifier: String? = null,
    @SerializedName("spot_identifier_entry_enabled") val spotIdentifierEntryEnabled: Boolean = false,
    @SerializedName("spot_identifier_input_type") val spotIdentifierInputType: String? = null,
    @SerializedName("wrong_site_detection_enabled") val wrongSiteDetectionEnabled: Boolean = false,
    @SerializedName("distance_filtering_disabled") val distanceFilteringDisabled: Boolean = false,
    @SerializedName("wrong_site_search_radius") val wrongSiteSearchRadius: Double = 0.0,
    @SerializedName("wrong_site_id") val wrongSiteId: Int? = null,
    @SerializedName("handoff_vehicle_location") val handoffVehicleLocation: String? = null,
    @SerializedName("estimated_ready_at") val estimatedReadyAt: String? = null
)
