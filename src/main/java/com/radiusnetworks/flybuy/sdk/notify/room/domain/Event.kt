package com.radiusnetworks.flybuy.sdk.notify.room.domain

import com.radiusnetworks.flybuy.sdk.notify.model.EventType
import java.time.OffsetDateTime

/**
 * An analytics event waiting for upload; params are stored as JSON.
 */
data class Event(
    val guid: String,
    val name: EventType,
    val occurredAt: OffsetDateTime,
    val campaignId: Int,
    val params: Map<String, String>,
)
