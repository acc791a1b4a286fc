package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.annotation.SuppressLint
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import kotlin.coroutines.suspendCoroutine

/**
 * Adds a geofence for every site that has one. Stops at the first failure and passes it to
 * [callback]; otherwise calls [callback] with null once all geofences are added.
 */
@SuppressLint("MissingPermission")
suspend fun NotifyManager.addGeofences(
    sites: List<Site>,
    callback: (SdkError?) -> Unit,
    notificationInfo: NotificationInfo
) {
    // Sites are added one at a time, each waiting for its task to finish before the next.
    for (site in sites) {
        // Sites without a geofence are skipped and do not count as failures.
        val geofence = site.geofence ?: continue

        val siteId = "${site.id}"

        val ex = addGeofenceV1(siteId, geofence, notificationInfo)
        // The first failure stops the loop; sites already added stay registered, and the state is
        // cleared before returning.
        if (ex != null) {
            callback(ex.toSdkError())
            clear(GeofenceState.ADD_GEOFENCES)
            return
        }
    }
    // Also reached with an empty list or when no site has a geofence.
    callback(null)
}

/**
 * Registers a single site geofence and suspends until it is added; returns the failure, if any.
 */
@SuppressLint("MissingPermission")
suspend fun NotifyManager.addGeofenceV1 (
    geofenceId: String,
    geofence: CircularRegion,
    notificationInfo: NotificationInfo
): Exception? {
    // Suspends until the success or failure listener resumes it with null or the exception.
    return suspendCoroutine<Exception?> {
        logd(
            false,
            "Adding geofence for site $geofenceId: lat=${geofence.latitude}, long=${geofence.longitude}, rad=${geofence.radius}"
        )
        // The request id is the bare site id, unlike campaign geofences, which the receiver parses
        // as "campaignId:siteId".
        // Never expires, so it stays registered until it is removed.
        val newGeofence = Geofence.Builder()
            .setRequestId(geofenceId)
            .setCircularRegion(
                geofence.latitude,
                geofence.longitude,
                geofence.radius,
            )
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()

        // create pending intent
        val geofenceRequest = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofence(newGeofence)
            .build()

        // Every call uses request code 0 and the same action, so the intents are equal under
        // filterEquals; with FLAG_UPDATE_CURRENT the latest site id and info replace the extras
        // for all of them. The receiver therefore takes the site from the geofence's request id.
        val pendingIntent = applicationContext.createGeofencePendingIntent(
            geofenceId,
            notificationInfo
        )

        val task = LocationServices.getGeofencingClient(applicationContext)
            .addGeofences(geofenceRequest, pendingIntent)
        task.addOnSuccessListener(AddGeofenceCompletion(task, newGeofence, it))
        task.addOnFailureListener(AddGeofenceFailureListener(task, it))
    }
}
