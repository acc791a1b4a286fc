package com.radiusnetworks.flybuy.sdk.notify.room.domain

/**
 * A row of the notifications table: one campaign, at one site for geofence campaigns.
 */
data class Notification(
    val orderedIndex: Int,
    val campaignId: Int,
    val siteId: Int?,
)
