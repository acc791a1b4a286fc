/*
 * Lists the notify failure cases, each paired with the message that NotifyError reports for it.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.error

import com.radiusnetworks.flybuy.sdk.notify.NotifyManager

/**
 * A notify error type enum with associated error descriptions.
 */
enum class NotifyErrorType(val description: String) {
    NOT_ENABLED("Notify Campaigns are not enabled. Check your Flybuy project config."),
    /**
     * maxSites is read from the NotifyManager singleton when this enum is first initialized. The
     * message keeps that number even if the limit changes later.
     */
    REACHED_THE_MAXIMUM_NUMBER_OF_SITES("Too many sites. No more than ${NotifyManager.getInstance().maxSites} allowed."),
    NO_LOCATION_PERMISSION("Insufficient permission for geofence."),
    LOCATION_UNAVAILABLE("Location is unavailable.")
}
