/*
 * Decides which stored campaigns may be shown by filtering loadCampaignSites output through
 * CampaignEligibility with the injected clock, through region type, and through repeatability
 * checked against sending history. Every public method wraps suspend database work in runBlocking,
 * so it blocks the calling thread until the reads finish. getPendingCampaigns builds on
 * getGeofenceCampaignSites, while getActiveCampaigns applies the same history rules to beacon
 * campaigns.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotifyRemoteRepository
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationRepository
import com.radiusnetworks.flybuy.sdk.notify.room.domain.CampaignEligibility
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import java.time.Clock
import java.time.Instant
import kotlinx.coroutines.runBlocking

public class NotifyOperation internal constructor(
        internal val clock: Clock,
        internal val localNotifyRepository: NotificationRepository,
        internal val remoteNotifyRepository: NotifyRemoteRepository
) {

    /**
     * The null filter runs before the cast, so the cast to Site never sees null.
     */
    public fun getGeofenceCampaignSites(): List<Pair<Campaign, Site>> {
        return runBlocking { loadCampaignSites() }
                .filter {
                    CampaignEligibility.isValid(it.first, clock)
                            && it.first.regionType == NotifyCampaignRegionType.geofence
                }
                .filter { it.second != null }
                .map { Pair(it.first, it.second as Site) }
    }

    public fun getActiveCampaigns(): List<Campaign> {
        return runBlocking { loadCampaignSites() }
                .filter {
                    val campaign = it.first
                    val filterCheck = CampaignEligibility.isValid(campaign, clock)
                    // once passes only when no sent time is recorded; daily passes unless the
                    // campaign was sent today, so one sent yesterday passes and one sent this
                    // morning fails.
                    val repeatabilityCheck = when (campaign.repeatability) {
                        NotifyRepeatability.once -> getLastShownTime(campaign.id) == null
                        NotifyRepeatability.daily -> !runBlocking { WasSentTodayAction(this@NotifyOperation, campaign.id).wasSentToday() }
                    }
                    val regionCheck =
                            campaign.regionType == NotifyCampaignRegionType.beacon
                    filterCheck && regionCheck && repeatabilityCheck
                }
                .map { it.first }
    }

    public fun getPendingCampaigns(): List<Pair<Campaign, Site>> =
            getGeofenceCampaignSites().filter {
                val campaign = it.first
                when (it.first.repeatability) {
                    NotifyRepeatability.once -> getLastShownTime(campaign.id) == null
                    NotifyRepeatability.daily -> runBlocking { WasSentTodayAction(this@NotifyOperation, campaign.id).wasSentToday() } == false
                }
            }

    /**
     * Null means no sending was recorded for the campaign, which the once rule treats as not yet
     * shown.
     */
    public fun getLastShownTime(campaignId: Int): Instant? =
            runBlocking { GetLastSentTimeAction(this@NotifyOperation, campaignId).getLastSentTime() }
}
