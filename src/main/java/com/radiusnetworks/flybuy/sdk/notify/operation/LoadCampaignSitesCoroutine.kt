/*
 * Reads every stored notification from the event DAO, looks up its campaign and, for geofence
 * campaigns, its site, yielding one pair per surviving notification in notification order;
 * NotifyOperation filters these pairs further.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDaoImpl
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

/** Pairs the campaign of each stored notification with its site; beacon campaigns carry no site. */
internal suspend fun NotifyOperation.loadCampaignSites(): List<Pair<Campaign, Site?>> {
    val loadedNotifications =
        (localNotifyRepository.database.getEventDao() as EventDaoImpl).getAllNotifications()
    // Notifications whose campaign id matches no stored campaign are dropped; two notifications
    // for the same campaign give two pairs.
    return loadedNotifications.mapNotNull { notification ->
        val campaign = localNotifyRepository.database.getCampaignDao().findById(campaignId = notification.campaignId)
            ?: return@mapNotNull null
        when (campaign.regionType) {
            NotifyCampaignRegionType.geofence -> {
                // A geofence notification without a site id, or whose site is no longer stored, is
                // dropped rather than paired with null.
                val siteId = notification.siteId
                    ?: return@mapNotNull null
                val site = localNotifyRepository.database.getSiteDao().getSiteById(
                    siteId = siteId
                )
                    ?: return@mapNotNull null
                Pair(campaign, site)
            }
            NotifyCampaignRegionType.beacon -> {
                // Beacon campaigns pair with a null site.
                Pair(campaign, null)
            }
        }
    }
}
