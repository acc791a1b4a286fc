/*
 * Groups optional lists of campaigns and sites, either of which may be null.
 */
package com.radiusnetworks.flybuy.api.model

data class GetNotifyNotificationsIncluded(
    val campaigns: List<NotifyCampaign>?,
    val sites: List<NotifySite>?
)
