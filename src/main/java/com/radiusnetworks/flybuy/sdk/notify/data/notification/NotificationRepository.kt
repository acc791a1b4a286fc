package com.radiusnetworks.flybuy.sdk.notify.data.notification

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import java.time.Instant

/** Facilitates access to the underlying database. */
internal class NotificationRepository(
    val database: NotifyDatabase,
) {
    suspend fun findTriggerPayload(campaignId: Int): String? {
        val events = database.getTriggerEventDao().findByCampaignId(campaignId)
        // Only the first stored event's trigger time is used; null when the campaign has none.
        return events.firstOrNull()?.lastTriggeredAt
    }

    /**
     * Prunes the stored trigger events against the IDs of the campaigns currently stored.
     */
    suspend fun pruneTriggerEvents() {
        // With no stored campaigns this passes an empty list.
        val campaignIds = database.getCampaignDao().retrieveAll().map { campaign: Campaign -> campaign.id }
        database.getTriggerEventDao().deleteStaleEvents(campaignIds)
    }

    suspend fun deleteAllCampaigns() = database.getCampaignDao().deleteAll()

    /** When the campaign was last shown, or null when never. */
    suspend fun getLastSentTime(campaignId: Int): Instant? = findTriggerPayload(campaignId)?.let { Instant.parse(it) }
}
