package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.operation.FindSitesByBeaconMinorAction
import com.radiusnetworks.flybuy.sdk.notify.operation.WasSentTodayAction
import com.radiusnetworks.flybuy.sdk.notify.operation.recordCampaignShown
import kotlinx.coroutines.runBlocking

/**
 * A beacon scan callback that, when a scan result carries beacon identifiers, finds the
 * matching beacon campaigns and the site for the beacon's minor, then records and shows
 * the notification of each matching campaign that was not already sent.
 *
 * If a callback is provided, this callback will be invoked when the beacon result has been processed.
 */
internal class BeaconScanCallback : ScanCallback() {
    /**
     * Runs on the thread the platform delivers scan results on, so every runBlocking below holds
     * that thread until the suspend call finishes.
     */
    override fun onScanResult(callbackType: Int, result: ScanResult?) {
        super.onScanResult(callbackType, result)
        result?.let { scanResult ->
            logd(BeaconScanner.instance, true, "Beacon scan result: $scanResult")

            // A result without parseable beacon identifiers is skipped, but the processed callback
            // below still fires.
            scanResult.parseIdentifiers()?.let { beaconIds ->
                val notifyOperation = NotifyManager.getInstance().notifyOperation
                val campaigns =
                    notifyOperation.getActiveCampaigns().filter { campaign ->
                        when (campaign.regionType) {
                            // A beacon campaign matches on UUID, and on major only when the
                            // campaign sets one; a null major matches any major.
                            NotifyCampaignRegionType.beacon ->
                                campaign.beaconUUID == beaconIds.uuid &&
                                    (campaign.beaconMajor == null || campaign.beaconMajor == beaconIds.major)
                            else -> false
                        }
                    }

                // The site comes from the minor alone, independent of which campaigns matched;
                // with no site, notifications go out with a null site id.
                val site =
                    runBlocking { FindSitesByBeaconMinorAction(notifyOperation, beaconIds.minor).findSitesByBeaconMinor().firstOrNull() }
                val siteId = if (site != null) site.id else null

                campaigns.forEach { campaign ->
                    val wasSentToday = runBlocking { WasSentTodayAction(notifyOperation, campaign.id).wasSentToday() }

                    // Recording happens before showing, so a campaign is counted as sent even when
                    // the notification is deferred, and later results the same day skip it.
                    if (!wasSentToday) {
                        runBlocking { notifyOperation.recordCampaignShown(campaign.id) }
                        NotifyManager.getInstance()
                            .showCampaignNotificationIfNotDeferred(
                                campaignId = campaign.id,
                                siteId = siteId,
                                beaconMajor = beaconIds.major,
                                beaconMinor = beaconIds.minor
                            )
                    }
                }
            }
        }

        // Invoked for every result, including null or unparsed ones, so a waiting caller is
        // released either way.
        BeaconScanner.processedCallback?.invoke()
    }
}
