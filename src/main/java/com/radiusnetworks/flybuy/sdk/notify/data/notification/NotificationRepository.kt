package com.radiusnetworks.flybuy.sdk.notify.data.notification

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign

/** Facilitates access to the underlying database. */
internal class NotificationRepository(
    private val database: NotifyDatabase,
) {
    suspend fun findTriggerPayload(campaignId: Int): String? {
        val events = database.triggerEventDao().findByCampaignId(campaignId)
        // Only the first stored event's payload is used; null when the campaign has none.
        return events.firstOrNull()?.payload
    }

    /**
     * Prunes the stored trigger events against the IDs of the campaigns currently stored.
     */
    suspend fun pruneCampaigns() {
        // With no stored campaigns this passes an empty list.
        val campaignIds = database.campaignDao().retrieveAll().map { campaign: Campaign -> campaign.id }
        database.triggerEventDao().deleteStaleEvents(campaignIds)
    }
}
