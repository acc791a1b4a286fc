package com.radiusnetworks.flybuy.api.model

/** How a campaign is triggered: entering a site's geofence, or seeing a beacon. */
enum class NotifyCampaignRegionType {
    geofence,
    beacon,
}
