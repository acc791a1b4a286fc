package com.radiusnetworks.flybuy.sdk.data.push

/** The SDK's part of a push message the app received. */
data class FlybuyPushData(
    val messageType: String?,
    val forceSyncNotifyCampaigns: Boolean?
) {
    companion object {
        /** Reads the push's data map; it is the SDK's when it names a message type. */
        fun from(data: Map<String, String>): FlybuyPushData? = data["message_type"]?.let {
            // Only "true", in any case, reads as true. A missing key gives null, not false.
            FlybuyPushData(it, data["force_sync_notify_campaigns"]?.toBoolean())
        }
    }
}
