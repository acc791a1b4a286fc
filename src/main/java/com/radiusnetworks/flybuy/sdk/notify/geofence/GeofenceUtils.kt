/*
 * Helpers for the geofence code. One maps geofencing status codes to localized error strings for
 * the receiver's logs. The other builds the broadcast PendingIntent that addGeofenceV1 registers
 * with the geofencing client and that GeofenceBroadcastReceiver later receives.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.R

/**
 * Get geofence error message
 *
 * @param context
 * @param errorCode
 * @return String
 */
internal fun getGeofenceErrorMessage(context: Context, errorCode: Int?): String {
    // Each of the three listed status codes gets its own string; any other code, including null
    // from a missing event, gets the unknown-error string.
    return when {
        errorCode == GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> {
            context.resources.getString(
                R.string.error_flybuy_geofence_not_available,
            )
        }

        errorCode == GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> {
            context.resources.getString(
                R.string.error_flybuy_geofence_too_many_geofences,
            )
        }

        errorCode == GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> {
            context.resources.getString(
                R.string.error_flybuy_geofence_too_many_pending_intents,
            )
        }

        else -> {
            context.resources.getString(
                R.string.error_flybuy_unknown_geofence_error,
            )
        }
    }
}

/**
 * Builds an explicit intent to GeofenceBroadcastReceiver with the V1 action. The site id and
 * notification info are added only when non-null, and the info is stored as Gson JSON that the
 * receiver parses back.
 */
internal fun Context.createGeofencePendingIntent(
    siteId: String?,
    notificationInfo: NotificationInfo?
): PendingIntent {
    val geofenceIntent = Intent(
        this,
        GeofenceBroadcastReceiver::class.java
    )

    geofenceIntent.action = NotifyManager.ACTION_GEOFENCE_V1_EVENT

    if (siteId != null) {
        geofenceIntent.putExtra(NotifyManager.INTENT_EXTRA_SITE_ID, siteId)
    }

    if (notificationInfo != null) {
        geofenceIntent.putExtra(
            NotifyManager.INTENT_EXTRA_NOTIFICATION_INFO,
            Gson().toJson(notificationInfo)
        )
    }


    // PendingIntent is the one that is registered to the Geofencing API and accepts filterEquals() to check if intent is equivalent.
    return PendingIntent.getBroadcast(
        this,
        NotifyManager.PENDING_INTENT_GEOFENCE_REQUEST_CODE,
        geofenceIntent,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 a mutability flag is required; the intent is mutable so that
            // location services can fill in the geofencing event data before delivery.
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    )
}
