package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDao2
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDaoImpl
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDao3
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

/** Pairs the campaign of each stored notification with its site; beacon campaigns carry no site. */
internal suspend fun NotifyOperation.loadCampaignSites(): List<Pair<Campaign, Site?>> {
    val loadedNotifications =
        (localNotifyRepository.notificationDatabase.eventDao() as EventDaoImpl).getAllNotifications()
    // A notification is dropped when its campaign is no longer stored, so deleted campaigns yield
    // no pairs.
    return loadedNotifications.mapNotNull { notification ->
        val campaign = (localNotifyRepository.notificationDatabase.campaignDao() as CampaignDao2).getCampaignById(campaignId = notification.campaignId)
            ?: return@mapNotNull null
        when (campaign.campaignRegionType) {
            NotifyCampaignRegionType.geofence -> {
                // Geofence campaigns without a filter are skipped.
                campaign.filter
                    ?: return@mapNotNull null
                val locationId = notification.locationId
                    ?: return@mapNotNull null
                // The location id is converted with toInt, so an id outside Int range would not
                // match its site.
                val site = (localNotifyRepository.notificationDatabase.siteDao() as SiteDao3).getSiteById(
                    siteId = locationId.toInt()
                )
                    ?: return@mapNotNull null
                Pair(campaign, site)
            }
            NotifyCampaignRegionType.beacon -> {
                // Beacon campaigns without geofences are skipped; the rest pair with a null site.
                campaign.geofences
                    ?: return@mapNotNull null
                Pair(campaign, null)
            }
        }
    }
}
