/*
 * Latitude, longitude and an integer radius, carried as untriggered notification data.
 */
package com.radiusnetworks.flybuy.sdk.notify.model

data class NotifyUntriggeredNotificationData(
    val latitude: Double,
    val longitude: Double,
    val radius: Int,
)
