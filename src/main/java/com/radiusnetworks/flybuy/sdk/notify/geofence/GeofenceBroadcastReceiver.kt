/*
 * Handles geofence broadcasts of two kinds, chosen by the intent action. For campaign geofences it
 * reads campaign and site ids from each triggering geofence's request id. It then checks the
 * campaign's repeatability against its shown history, records and shows the notification when
 * allowed, and removes that campaign's geofences. For V1 site geofences it parses JSON
 * notification info from the intent extras and shows a notification for the entered site. Only
 * enter transitions lead to work; error events are logged and dropped, and any exception is
 * reported to the crash manager and rethrown.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.operation.FindCampaignByIdAction
import com.radiusnetworks.flybuy.sdk.notify.operation.WasSentTodayAction
import com.radiusnetworks.flybuy.sdk.notify.operation.recordCampaignShown
import com.radiusnetworks.flybuy.sdk.notify.util.showGeofenceNotification
import kotlinx.coroutines.runBlocking

class GeofenceBroadcastReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        try {
            when (intent.action) {
                NotifyManager.ACTION_GEOFENCE_CAMPAIGN_EVENT -> {
                    val geofencingEvent = GeofencingEvent.fromIntent(intent)
                    // A null event, from an intent carrying no geofencing data, or an event with
                    // an error is logged with a readable message and ignored.
                    if (geofencingEvent == null || geofencingEvent.hasError()) {
                        loge(true, getGeofenceErrorMessage(context, geofencingEvent?.errorCode))
                        return
                    }

                    val geofenceTransition = geofencingEvent.geofenceTransition
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        logv(true, "Campaign Geofence entered!")

                        val triggeringGeofences = geofencingEvent.triggeringGeofences

                        triggeringGeofences?.forEach { geofence ->
                            val requestId = geofence.requestId
                            // request ids have the form "<campaignId>:<siteId>"
                            val parts = requestId.split(":")
                            // Malformed ids fall back to 0: "12:34" gives campaign 12 and site 34,
                            // while "12" gives site 0 and "abc:34" gives campaign 0, so either
                            // geofence is skipped.
                            val campaignId = parts.firstOrNull()?.toIntOrNull() ?: 0
                            val siteId = if (parts.size >= 2) parts[1].toIntOrNull() ?: 0 else 0
                            // Once both ids are valid, the campaign's geofences are removed
                            // whether or not a notification is sent, so the campaign stops
                            // triggering after its first entry.
                            if (campaignId > 0 && siteId > 0) {

                                logv(true, "Campaign Geofence triggered for $campaignId: site=$siteId")

                                val notifyOperation = NotifyManager.getInstance().notifyOperation

                                // runBlocking makes these suspend lookups synchronous because
                                // onReceive cannot suspend; a missing campaign has null
                                // repeatability and falls to the else branch.
                                val campaign = runBlocking { FindCampaignByIdAction(notifyOperation, campaignId).findCampaignById() }
                                val okToSend = when (campaign?.repeatability) {
                                    // at most once per day
                                    NotifyRepeatability.daily -> !runBlocking { WasSentTodayAction(notifyOperation, campaignId).wasSentToday() }
                                    // only if it was never shown before
                                    NotifyRepeatability.once -> notifyOperation.getLastShownTime(campaignId) == null
                                    // otherwise don't notify
                                    else -> false
                                }

                                // The campaign is recorded as shown before the show call, whatever
                                // showCampaignNotificationIfNotDeferred then does with it.
                                if (okToSend) {
                                    // Record that the campaign was shown
                                    runBlocking { notifyOperation.recordCampaignShown(campaignId) }

                                    // Show notification flow
                                    NotifyManager.getInstance().showCampaignNotificationIfNotDeferred(campaignId, siteId)
                                }

                                // Remove this campaign's geofences
                                GeofenceRegistrar.removeCampaignGeofences(NotifyManager.getInstance(), campaignId)
                            }
                        }
                    }
                }
                // V1 site geofences, registered through createGeofencePendingIntent, arrive with
                // this action.
                NotifyManager.ACTION_GEOFENCE_V1_EVENT -> {
                    val geofencingEvent = GeofencingEvent.fromIntent(intent)
                    if (geofencingEvent == null || geofencingEvent.hasError()) {
                        loge(true, getGeofenceErrorMessage(context, geofencingEvent?.errorCode))
                        return
                    }

                    val geofenceTransition = geofencingEvent.geofenceTransition
                    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                        logv(true, "V1 Geofence entered!")

                        // The action check repeats the when branch, so it always holds here; a
                        // missing extra or JSON that fails to parse yields null, and then no
                        // notification is shown.
                        val notificationInfo = intent.action?.let { action ->
                            if (action == NotifyManager.ACTION_GEOFENCE_V1_EVENT) {
                                try {
                                    Gson().fromJson(
                                        intent.getStringExtra(NotifyManager.INTENT_EXTRA_NOTIFICATION_INFO),
                                        NotificationInfo::class.java
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                            } else null
                        }

                        notificationInfo?.let {
                            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                            // The site is the request id of the geofence entered: the V1
                            // geofences share one PendingIntent, whose site extra holds the last
                            // site added. With neither, an empty site id is passed on.
                            val siteId = geofencingEvent.triggeringGeofences?.firstOrNull()?.requestId
                                ?: intent.getStringExtra(NotifyManager.INTENT_EXTRA_SITE_ID) ?: ""
                            notificationManager.showGeofenceNotification(
                                context,
                                siteId,
                                it
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The crash is reported first and then rethrown, so the failure still reaches the
            // system as before.
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }
}
