package com.radiusnetworks.flybuy.sdk.notify.room.domain

/**
 * When a campaign was last shown; lastTriggeredAt is an ISO-8601 instant.
 */
data class TriggerEvent(
    val campaignId: Int,
    val lastTriggeredAt: String,
)
