package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.TriggerEvent

interface TriggerEventDao {
    /**
     * All stored rows for the campaign; empty when there are none.
     */
    fun findByCampaignId(campaignId: Int): List<TriggerEvent>

    /** Deletes the trigger events of every campaign not in [campaignIds]. */
    fun deleteStaleEvents(campaignIds: List<Int>)
}
