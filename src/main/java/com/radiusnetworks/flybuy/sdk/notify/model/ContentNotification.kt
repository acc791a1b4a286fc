/*
 * Plain title and body text used as a CampaignContent notification.
 */
package com.radiusnetworks.flybuy.sdk.notify.model

data class ContentNotification(
    val title: String,
    val body: String,
)
