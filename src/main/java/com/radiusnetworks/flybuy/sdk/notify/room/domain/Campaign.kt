package com.radiusnetworks.flybuy.sdk.notify.room.domain

import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent
import java.util.UUID

/**
 * A row of the campaigns table. startDay and endDay are ISO dates (yyyy-MM-dd); content is
 * stored as JSON, the enums by constant name and the UUID as text.
 */
data class Campaign(
    val id: Int,
    val startDay: String,
    val endDay: String,
    val repeatability: NotifyRepeatability,
    val geofenceRadiusMeters: Int?,
    val content: CampaignContent,
    val deferOnPickup: Boolean,
    val isDeferred: Boolean,
    val regionType: NotifyCampaignRegionType,
    val beaconUUID: UUID?,
    val beaconMajor: Int?,
)
