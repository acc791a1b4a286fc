package com.radiusnetworks.flybuy.sdk.notify

/**
 * The notification a V1 site geofence shows when entered; [data] goes into the launch intent's
 * extras.
 */
data class NotificationInfo(
    val title: String?,
    val message: String?,
    val data: Map<String, String?>? = null,
)
