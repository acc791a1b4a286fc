package com.radiusnetworks.flybuy.sdk.notify.room.domain

import com.radiusnetworks.flybuy.api.model.NotifyEvent

/** Maps a stored event to the form the events upload sends. */
internal object EventMapper {
    /**
     * occurredAt is sent as OffsetDateTime's ISO-8601 text, and name as the enum constant's name.
     */
    fun toNotifyEvent(event: Event) = NotifyEvent(
        id = event.guid,
        name = event.name.name,
        occurredAt = event.occurredAt.toString(),
        campaignId = event.campaignId,
        params = event.params,
    )
}
