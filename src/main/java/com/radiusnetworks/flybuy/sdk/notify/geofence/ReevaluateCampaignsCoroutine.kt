package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

/**
 * Adds campaign geofences one by one in pending order; an empty pending list does nothing.
 */
suspend fun NotifyManager.reevaluateCampaigns() {
    // add a campaign geofence for each pending campaign
    notifyOperation.getPendingCampaigns().forEach { pendingCampaign ->
        GeofenceRegistrar.addCampaignGeofence(this, pendingCampaign)
    }
}
