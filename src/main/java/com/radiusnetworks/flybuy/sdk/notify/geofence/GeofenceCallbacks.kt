package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.toSdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.data.site.RemoteSitesDataStore
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** What a V1 clear was asked for after; as a clear callback it logs the clear's error. */
enum class GeofenceState : (SdkError) -> Unit {
    /**
     * The only state.
     */
    ADD_GEOFENCES;

    /**
     * Being a (SdkError) -> Unit, a constant can be passed directly as the clear callback. Its
     * name says which step was pending.
     */
    override fun invoke(error: SdkError) {
        loge(true, "Geofences not cleared after $name: ${error.description()}")
    }
}

/**
 * Removes the V1 site geofences (all share one PendingIntent), or reports the permission error or
 * the removal's failure.
 */
internal class ClearGeofencesCallback(
    private val notifyManager: NotifyManager,
    private val callback: (SdkError) -> Unit,
) {
    fun invoke(error: SdkError?) {
        // A failed permission check is reported and nothing is removed.
        if (error != null) {
            callback(error)
            return
        }
        val context = notifyManager.applicationContext
        // Removal matches geofences added with an equal PendingIntent, so it must be built exactly
        // as when adding. Only a failure calls back; success reports nothing.
        LocationServices.getGeofencingClient(context).removeGeofences(context.createGeofencePendingIntent(null, null))
            .addOnFailureListener { callback(it.toSdkError()) }
    }
}

/** Adds a V1 geofence for each site that has one, once the permission check passed. */
internal class CreateForSitesCallback(
    private val notificationInfo: NotificationInfo,
    private val notifyManager: NotifyManager,
    private val sites: List<Site>,
    private val callback: (SdkError?) -> Unit,
) {
    fun invoke(error: SdkError?) {
        // A failed permission check is reported and nothing is added.
        if (error != null) {
            callback(error)
            return
        }
        // The scope is new and never cancelled, so adding goes on even if the caller goes away.
        CoroutineScope(Dispatchers.IO).launch {
            notifyManager.addGeofences(sites, callback, notificationInfo)
        }
    }
}

/**
 * Loads the first maxSites sites in the region from the server, then creates their V1 geofences;
 * the callback gets the sites and the outcome.
 */
internal class CreateForRegionCallback(
    private val region: CircularRegion,
    private val notificationInfo: NotificationInfo,
    private val notifyManager: NotifyManager,
    private val callback: (List<Site>, SdkError?) -> Unit,
) {
    fun invoke(error: SdkError?) {
        if (error != null) {
            // Nothing was fetched, so the sites list is empty.
            callback(emptyList(), error)
            return
        }
        // Only page 1, at most maxSites sites, so sites beyond that get no geofence.
        RemoteSitesDataStore(notifyManager.applicationContext).fetch(region, 1, notifyManager.maxSites, null) { page, fetchError ->
            val sites = page?.sites ?: emptyList()
            // On a fetch error, whatever sites came back are still passed on, but no geofences are
            // created.
            if (fetchError != null) {
                callback(sites, fetchError)
            } else {
                // createForSites is the V1 path this callback serves, deprecated or not.
                @Suppress("DEPRECATION")
                notifyManager.createForSites(sites, notificationInfo) { callback(sites, it) }
            }
        }
    }
}
