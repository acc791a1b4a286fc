/*
 * Ties a campaign id to a beacon UUID, with optional major and minor values.
 */
package com.radiusnetworks.flybuy.sdk.notify.model

import java.util.UUID

data class NotifyBeaconRegion(
    val campaignId: Int,
    val uuid: UUID,
    val major: Int?,
    val minor: Int? = null,
)
