/*
 * Defines the stored order and converts server responses into it. toOrders indexes the response's
 * included sites by id, each with its pickup config. It then converts every order whose site is
 * among them through toOrder, which parses the ISO timestamp strings into Instants.
 * toFormattedTimeWithDateIfNotToday renders such an instant for display in the device's time zone.
 */
package com.radiusnetworks.flybuy.sdk.data.room.domain

import com.radiusnetworks.flybuy.api.model.GetOrdersResponse
import com.radiusnetworks.flybuy.api.model.OrderModel
import com.radiusnetworks.flybuy.sdk.data.common.InputType
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo
import com.radiusnetworks.flybuy.sdk.data.pickup_config.toPickupConfigs
import com.radiusnetworks.flybuy.sdk.util.isToday
import java.time.Clock
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle
import java.util.Locale

/** A customer's order (table orders). */
data class Order(
    val id: Int,
    val type: String?,
    val createdAt: Instant,
    val arrivedAt: Instant?,
    val updatedAt: Instant,
    val redeemedAt: Instant?,
    val customerState: String,
    val state: String,
    val etaAt: Instant?,
    val displayName: String?,
    val displayDetail: String?,
    val partnerIdentifier: String?,
    val partnerIdentifierForCustomer: String?,
    val partnerIdentifierForCrew: String?,
    val redemptionCode: String?,
    val customerId: String?,
    val pickupWindow: PickupWindow?,
    val pickupType: String?,
    val site: Site,
    val customer: CustomerInfo,
    val customerRatingValue: Int?,
    val customerRatingComments: String?,
    val pushToken: String?,
    val alwaysShowVehicleInfoFields: Boolean,
    val customerNameEditingEnabled: Boolean,
    val pickupTypeSelectionEnabled: Boolean,
    val requireVehicleInfoIfVisible: Boolean,
    val curbsideLocalizedString: String?,
    val pickupLocalizedString: String?,
    val locationTrackingEnabled: Boolean,
    val projectAccentColor: String?,
    val projectAccentTextColor: String?,
    val spotIdentifier: String?,
    val spotIdentifierEntryEnabled: Boolean,
    val spotIdentifierInputType: InputType,
    val wrongSiteDetectionEnabled: Boolean,
    val distanceFilteringDisabled: Boolean,
    val wrongSiteSearchRadius: Double,
    val wrongSiteId: Int?,
    val handoffVehicleLocation: String?,
    val estimatedReadyAt: Instant?
)

/** The order as the SDK keeps it, at [site]; a pickup window needs both of its ends. */
fun OrderModel.toOrder(site: Site): Order {
    /**
     * Instant.parse throws on text that is not an ISO instant, so a malformed timestamp fails the
     * whole conversion instead of becoming null.
     */
    val windowStart = pickupWindowStart?.let(Instant::parse)
    val windowEnd = pickupWindowEnd?.let(Instant::parse)
    /**
     * The arguments are positional and follow Order's parameter order exactly. A field added to
     * Order must be inserted here at the same place.
     */
    return Order(
        id, type, Instant.parse(createdAt), arrivedAt?.let(Instant::parse), Instant.parse(updatedAt),
        redeemedAt?.let(Instant::parse), customerState, state, etaAt?.let(Instant::parse), displayName,
        displayDetail, partnerIdentifier, partnerIdentifierForCustomer, partnerIdentifierForCrew,
        redemptionCode, customerId,
        if (windowStart != null && windowEnd != null) PickupWindow(windowStart, windowEnd) else null,
        pickupType, site, customer, customerRatingValue, customerRatingComments, pushToken,
        alwaysShowVehicleInfoFields, customerNameEditingEnabled, pickupTypeSelectionEnabled,
        requireVehicleInfoIfVisible, curbsideLocalizedString, pickupLocalizedString,
        locationTrackingEnabled, projectAccentColor, projectAccentTextColor, spotIdentifier,
        spotIdentifierEntryEnabled, InputType.from(spotIdentifierInputType), wrongSiteDetectionEnabled,
        distanceFilteringDisabled, wrongSiteSearchRadius, wrongSiteId, handoffVehicleLocation,
        estimatedReadyAt?.let(Instant::parse)
    )
}

/**
 * The local time in [locale]'s short form, with the date before it when the instant is not today;
 * empty for null.
 */
fun Instant?.toFormattedTimeWithDateIfNotToday(locale: Locale): String {
    if (this == null) return ""
    // The system default zone decides both what counts as today and the zone the time is shown in.
    val clock = Clock.systemDefaultZone()
    val formatter = if (isToday(clock)) {
        DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)
    } else {
        DateTimeFormatter.ofLocalizedDateTime(FormatStyle.MEDIUM, FormatStyle.SHORT)
    }
    return formatter.withLocale(locale).withZone(clock.zone).format(this)
}

/** The orders whose sites the response includes; each site gets its pickup config. */
fun GetOrdersResponse.toOrders(): List<Order> {
    // Stays null when the response includes no pickup configs, and each Site then falls back to an
    // empty config.
    val configs = included?.pickupConfigs?.toPickupConfigs()
    // Sites are keyed by id, so if two included sites share an id, the later one wins.
    val sites = included?.sites?.associate { it.id to Site(it, configs?.get(it.pickupConfigId)) } ?: emptyMap()
    // An order whose siteId matches no included site is dropped rather than failing, so the result
    // can be shorter than data.
    return data?.mapNotNull { order -> sites[order.siteId]?.let { order.toOrder(it) } } ?: emptyList()
}
