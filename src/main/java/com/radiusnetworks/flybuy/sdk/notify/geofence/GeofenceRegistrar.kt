/*
 * Registers and removes Google Play Services geofences for geofence campaigns at their sites.
 * Adding handles one campaign–site pair at a time and suspends until the registration task reports
 * back. Removal collects request ids and hands them to the permission-checked removal path. Both
 * directions use the request id "campaignId:siteId", so a geofence added for a pair can later be
 * removed by that same string. Every registration delivers its events through one shared broadcast
 * PendingIntent aimed at GeofenceBroadcastReceiver.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.operation.loadCampaignSites
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.suspendCoroutine

/**
 * Registers geofence regions of notification campaigns.
 */
internal object GeofenceRegistrar {
    fun removeGeofences(
        notifyManager: NotifyManager,
        geofenceRequestIds: ArrayList<String>
    ) {
        val context = notifyManager.applicationContext
        // Verify that we have all required permissions first
        if (context.hasFineAndBackgroundLocationPermissions()) {
            // Reached only when both permissions are held; otherwise the ids are dropped with no
            // call and no log.
            val sdkGeofenceClient: GeofencingClient = LocationServices.getGeofencingClient(context)

            // An empty id list never reaches the client, so no task or listeners are created.
            if (geofenceRequestIds.isNotEmpty()) {
                sdkGeofenceClient.removeGeofences(geofenceRequestIds).run {
                    val successCallback = RemoveGeofencesCompletion(this, geofenceRequestIds)
                    addOnSuccessListener(successCallback)
                    // Failures are only logged; the caller gets no signal, since the method
                    // returns Unit.
                    addOnFailureListener { loge(true, it) }
                }
            }
        }
    }
    
    /**
     * Suspends until one of the two task listeners below resumes the continuation they are given,
     * which yields an Exception or null; nothing else resumes it.
     */
    suspend fun addCampaignGeofence(
        notifyManager: NotifyManager,
        campaignSite: Pair<Campaign, Site>
    ) = suspendCoroutine<Exception?> { cont ->
        val campaign: Campaign = campaignSite.first
        val site: Site = campaignSite.second
        // The radius falls back from the campaign value to the configured default and then to 250
        // meters, so both being null gives 250f.
        val siteRegion: CircularRegion = CircularRegion(
            site.latitude.toDouble(),
            site.longitude.toDouble(),
            radius = (campaign.geofenceRadiusMeters ?: notifyManager.config?.defaultGeofenceRadiusMeters
                ?: 250).toFloat()
        )

        notifyManager.logd(true, "Adding geofence for campaign ${campaign.id}: siteId=${site.id}" +
                    " lat=${siteRegion.latitude}, long=${siteRegion.longitude}, rad=${siteRegion.radius}"
        )

        // Build a GMS Geofence object
        val geofence: Geofence = Geofence.Builder()
            .setRequestId("${campaign.id}:${site.id}")
            .setCircularRegion(
                siteRegion.latitude,
                siteRegion.longitude,
                siteRegion.radius
            )
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .build()

        // Build a GMS GeofencingRequest object
        val geofenceRequest: GeofencingRequest = GeofencingRequest.Builder()
            .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            .addGeofence(geofence)
            .build()

        // Register the geofence with GMS
        val context: Context = notifyManager.applicationContext
        val geofenceIntent: Intent = Intent(context, GeofenceBroadcastReceiver::class.java).apply {
            action = NotifyManager.ACTION_GEOFENCE_CAMPAIGN_EVENT
        }
        // From Android 12 a PendingIntent must declare its mutability, and a mutable one lets
        // location services attach the geofence event to the intent.
        val flags: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        // The request code is a fixed constant, so every campaign registration shares one
        // PendingIntent, which FLAG_UPDATE_CURRENT keeps reusing.
        val geofencePendingIntent: PendingIntent = PendingIntent.getBroadcast(context, NotifyManager.PENDING_INTENT_CAMPAIGN_GEOFENCE_REQUEST_CODE,
            geofenceIntent,
            flags)
        val sdkGeofenceClient: GeofencingClient = LocationServices.getGeofencingClient(context)
        // With INITIAL_TRIGGER_ENTER, a device already inside the circle gets an enter event right
        // after registration.
        val task = sdkGeofenceClient.addGeofences(geofenceRequest, geofencePendingIntent)
        task.addOnSuccessListener(AddGeofenceCompletion(task, geofence, cont))
        task.addOnFailureListener(AddGeofenceFailureListener(task, cont))
    }

    /**
     * Removes the registered geofences of all sites of the given geofence campaign.
     */
    fun removeCampaignGeofences(
        notifyManager: NotifyManager,
        campaignId: Int
    ) {
        // runBlocking blocks the calling thread until the campaign sites load; then only
        // geofence-type rows for this campaign id are kept.
        val matchCampaignGeofences: List<Pair<Campaign, Site?>> = runBlocking {
            notifyManager.notifyOperation.loadCampaignSites()
        }.filter { (campaign) ->
            campaign.id == campaignId && campaign.regionType == NotifyCampaignRegionType.geofence
        }
        // Rows without a site are dropped, so campaign 7 with sites 3 and 4 gives "7:3" and "7:4",
        // the same format used when adding.
        val requestIds: List<String> = matchCampaignGeofences
            .mapNotNull { (campaign, site) -> site?.let { Pair(campaign, it) } }
            .map { (campaign, site) -> "${campaign.id}:${site.id}" }

        removeGeofences(notifyManager, requestIds as ArrayList<String>)
    }
    
}
