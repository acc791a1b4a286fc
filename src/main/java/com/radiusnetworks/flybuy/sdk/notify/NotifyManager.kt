/*
 * Runs the SDK's location-triggered campaign notifications. configure wires up storage, event
 * tracking, a notification channel and listeners for config and open orders. A sync first waits
 * for the last known location. When a fetch is due or forced, it asks the remote API for nearby
 * sites using rounded coordinates, then re-evaluates geofence campaigns and starts beacon
 * scanning. Campaign notifications are shown unless the campaign is deferred, and a tap is traced
 * back to its campaign to record a click, open any deep link and return the campaign's metadata.
 * configure must run once before any other member, because the lateinit fields are set only there.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.notify.NotifyConfig
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.logging.logv
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanner
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.data.events.LocalEventsRepository
import com.radiusnetworks.flybuy.sdk.notify.data.events.NotifyContext
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotificationRepository
import com.radiusnetworks.flybuy.sdk.notify.data.notification.NotifyRemoteRepository
import com.radiusnetworks.flybuy.sdk.notify.data.notification.SitesErrorCallback
import com.radiusnetworks.flybuy.sdk.notify.data.notification.SitesRequest
import com.radiusnetworks.flybuy.sdk.notify.data.notification.SitesRequestHandler
import com.radiusnetworks.flybuy.sdk.notify.data.notification.SitesResponseParser
import com.radiusnetworks.flybuy.sdk.notify.geofence.ClearGeofencesCallback
import com.radiusnetworks.flybuy.sdk.notify.geofence.CreateForRegionCallback
import com.radiusnetworks.flybuy.sdk.notify.geofence.CreateForSitesCallback
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceRegistrar
import com.radiusnetworks.flybuy.sdk.notify.geofence.reevaluateCampaigns
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyUntriggeredNotificationData
import com.radiusnetworks.flybuy.sdk.notify.operation.clearCampaigns
import com.radiusnetworks.flybuy.sdk.notify.operation.EventTracker
import com.radiusnetworks.flybuy.sdk.notify.operation.FindCampaignByIdAction
import com.radiusnetworks.flybuy.sdk.notify.operation.NotifyOperation
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.util.isNotifySyncNeeded
import com.radiusnetworks.flybuy.sdk.notify.util.setLastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.notify.util.showCampaignNotification
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import com.radiusnetworks.flybuy.sdk.util.hasFineAndBackgroundLocationPermissions
import com.radiusnetworks.flybuy.sdk.util.hasFineLocationPermission
import com.radiusnetworks.flybuy.sdk.util.hasPostNotificationsPermissions
import java.math.BigDecimal
import java.math.RoundingMode
import java.time.Clock
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The constructor is private, so instances come only from the companion, which hands
 * ::NotifyManager to SingletonHolder; the Unit argument carries no data.
 */
class NotifyManager private constructor(arg: Unit) {
    companion object : SingletonHolder<NotifyManager, Unit>(::NotifyManager) {
        const val INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY = "flybuy.notify"
        const val INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN = "flybuy.notify.campaign"

        /**
         * Key of the string extra that handleNotification and isFlybuyNotifyIntent compare against
         * the two message-source values above.
         */
        const val INTENT_EXTRA_MESSAGE_SOURCE = "message_source"
        const val INTENT_EXTRA_NOTIFICATION_INFO = "EXTRA_NOTIFICATION_INFO"

        const val NOTIFICATION_CHANNEL_NOTIFY = "notification_channel_flybuy_notify"
        const val NOTIFICATION_ID_FLYBUY_NOTIFY = 5141337

        /**
         * This channel is never created here; configure only deletes it on API 26 and above.
         */
        private const val NOTIFICATION_CHANNEL_GEOFENCE = "notification_channel_flybuy_geofence"

        /**
         * This tag and id together address the group summary notification that handleNotification
         * cancels once at most one campaign notification remains.
         */
        const val NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG = "flybuy_notify_campaign_group"
        const val NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID = 0
        const val NOTIFY_CAMPAIGN_GROUP_KEY = "com.radiusnetworks.flybuy.sdk.notify.CAMPAIGN_NOTIFICATION_GROUP"

        const val ACTION_GEOFENCE_V1_EVENT = "com.radiusnetworks.flybuy.sdk.notify.ACTION_GEOFENCE_EVENT"
        const val ACTION_GEOFENCE_CAMPAIGN_EVENT = "com.radiusnetworks.flybuy.sdk.notify.ACTION_CAMPAIGN_EVENT"

        const val PENDING_INTENT_GEOFENCE_REQUEST_CODE = 0
        const val PENDING_INTENT_CAMPAIGN_GEOFENCE_REQUEST_CODE = 5141338

        /**
         * handleNotification reads these back; a missing campaign id becomes 0, and a missing site
         * or beacon extra becomes null rather than -1.
         */
        const val INTENT_EXTRA_SITE_ID = "extra_notify_site_id"
        const val INTENT_EXTRA_CAMPAIGN_ID = "extra_notify_campaign_id"
        const val INTENT_EXTRA_BEACON_MAJOR = "extra_notify_beacon_major"
        const val INTENT_EXTRA_BEACON_MINOR = "extra_notify_beacon_minor"

    }

    /**
     * These three are assigned only inside configure; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var applicationContext: Context
    internal lateinit var notifyOperation: NotifyOperation
    internal lateinit var notifyEventOperation: EventTracker
    /**
     * Stays null until configure runs; getLocationAndSync then skips the location wait and goes
     * straight to the sync.
     */
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private var initialized = false
    /**
     * Null until the config observer delivers a notify config; a later null config keeps the
     * previous value, and getRemoteData falls back to 3 decimal places while it is null.
     */
    internal var config: NotifyConfig? = null
    /**
     * Only the config observer changes this, and only to a non-negative value; createForSites
     * rejects lists larger than it.
     */
    internal var maxSites = 5
        private set
    /**
     * getRemoteData needs this to be set; when it is null, the fetch fails with
     * LOCATION_UNAVAILABLE instead of running.
     */
    internal var lastKnownLocation: Location? = null

    /**
     * Suspends until the last-location task completes, or skips the wait, then runs syncDatabase
     * and records the sync time on success.
     */
    internal suspend fun getLocationAndSync(force: Boolean, notifyConfig: NotifyConfig): SdkError? {
        suspendCoroutine<Unit?> { c ->
            val lastLocation = if (applicationContext.hasFineLocationPermission()) {
                fusedLocationClient?.lastLocation
            } else {
                null
            }
            // Without a location request to wait for, continue straight to the sync
            if (lastLocation == null) {
                c.resume(null)
            } else {
                // LastLocationListener receives the continuation and must resume it, or this
                // coroutine never reaches the sync.
                lastLocation.addOnCompleteListener(LastLocationListener(this, c))
            }
        }

        // The last sync time is stored only when a sync ran and returned no error. A failed or
        // skipped sync therefore leaves the due time as it was.
        val due = force || applicationContext.isNotifySyncNeeded(notifyOperation.clock)
        // due is worked out before syncDatabase, using the same test that getRemoteData applies to
        // the injected clock, while the stored time comes from System.currentTimeMillis.
        return syncDatabase(force, notifyConfig).also {
            if (it == null && due) {
                applicationContext.setLastNotifySyncTime(System.currentTimeMillis())
            }
        }
    }

    internal suspend fun clearAllNotifications(): Exception? {
        // Builds geofence identifiers by joining the pair's first and second ids with a colon, for
        // example 7 and 12 give "7:12"; these strings must match the ids the geofences were
        // registered under.
        val geofenceIdentifiers = notifyOperation.getGeofenceCampaignSites()
            .map { "${it.first.id}:${it.second.id}"}.let { ArrayList(it) }

        // Removes the geofences and then cancels the beacon scan worker; the method returns null
        // in every case.
        GeofenceRegistrar.removeGeofences(this, geofenceIdentifiers)
        BeaconScanner.instance.cancelScanWorker(applicationContext)

        return null
    }

    // **************************************************************************
    // region: Deprecated API support
    // **************************************************************************

    @Deprecated(message="This method for using Notify has been deprecated.", replaceWith = ReplaceWith(""))
    fun isFlybuyNotifyIntent(intent: Intent): Boolean {
        // Matches only the plain notify source; campaign intents carry a different source value,
        // so this returns false for them.
        return intent.getStringExtra(INTENT_EXTRA_MESSAGE_SOURCE) == INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY
    }

    @Deprecated(message="This method for using Notify has been deprecated.", replaceWith = ReplaceWith(""))
    fun clear(callback: (SdkError) -> Unit) {
        val cb = ClearGeofencesCallback(this, callback)
        val error = if (applicationContext.hasFineAndBackgroundLocationPermissions()) {
            null
        } else {
            NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION)
        }
        cb.invoke(error)
    }

    @Deprecated(message="This method for using Notify has been deprecated.", replaceWith = ReplaceWith(""))
    fun createForSitesInRegion(region: CircularRegion, notificationInfo: NotificationInfo, callback: (List<Site>, SdkError?) -> Unit) {
        val cb = CreateForRegionCallback(region, notificationInfo, this, callback)
        val error = if (applicationContext.hasFineAndBackgroundLocationPermissions()) {
            null
        } else {
            NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION)
        }
        cb.invoke(error)
    }

    @Deprecated(message="This method for using Notify has been deprecated.", replaceWith = ReplaceWith(""))
    fun createForSites(sites: List<Site>, notificationInfo: NotificationInfo, callback: (SdkError?) -> Unit) {
        // The size limit is checked before permissions. For example, 6 sites against the default
        // limit of 5 report REACHED_THE_MAXIMUM_NUMBER_OF_SITES, and the wrapper callback is never
        // built.
        if (sites.size > maxSites) {
            callback(NotifyError(NotifyErrorType.REACHED_THE_MAXIMUM_NUMBER_OF_SITES))
        } else {
            val cb = CreateForSitesCallback(notificationInfo, this, sites, callback)
            val error = if (applicationContext.hasFineAndBackgroundLocationPermissions()) {
                null
            } else {
                NotifyError(NotifyErrorType.NO_LOCATION_PERMISSION)
            }
            cb.invoke(error)
        }
    }

    // endregion

    private suspend fun getRemoteData(force: Boolean, radius: Float): SdkError? {
        // A call that is neither forced nor due returns null without a request, and syncDatabase
        // treats that the same as a successful fetch.
        if (!force && !applicationContext.isNotifySyncNeeded(notifyOperation.clock)) return null

        // The location is read once here, so a later update does not affect the request already
        // being built.
        val location = lastKnownLocation?: return NotifyError(NotifyErrorType.LOCATION_UNAVAILABLE)
        val latPrecision = config?.sitesFetchLatitudePrecision ?: 3
        val lonPrecision = config?.sitesFetchLongitudePrecision ?: 3
        // The coordinate goes through its string form so BigDecimal starts from the printed
        // decimal rather than the exact binary double. With precision 3, 40.71289 becomes 40.713,
        // and the tie 40.7125 rounds to the even digit, giving 40.712.
        val latitude = BigDecimal(location.latitude.toString()).setScale(latPrecision, RoundingMode.HALF_EVEN).toDouble()
        val longitude = BigDecimal(location.longitude.toString()).setScale(lonPrecision, RoundingMode.HALF_EVEN).toDouble()
        val repo = notifyOperation.remoteNotifyRepository

        // Suspends until SitesResultCallback resumes the continuation, either from the response
        // path or through SitesErrorCallback.
        return suspendCoroutine<SdkError?> { cont ->
            val cb = SitesResultCallback(this, cont)
            executeApi(
                repo.api,
                SitesRequest(latitude, longitude, radius),
                SitesResponseParser,
                SitesRequestHandler(repo),
                SitesErrorCallback(cb)
            )
        }
    }

    /**
     * Fetches sites if needed. On success, campaigns are re-evaluated only with fine and
     * background location, while beacon scanning is started regardless of those permissions.
     */
    internal suspend fun syncDatabase(force: Boolean, notifyConfig: NotifyConfig): SdkError? {
        val radius = notifyConfig.defaultSiteSearchRadiusMeters
        val error = getRemoteData(force, radius)
        if (error == null) {
            if (applicationContext.hasFineAndBackgroundLocationPermissions()) {
                // Runs in a new scope that is not awaited, so syncDatabase returns before
                // re-evaluation finishes and any failure there never reaches the caller.
                CoroutineScope(Dispatchers.IO).launch {
                    reevaluateCampaigns()
                }
            }
            logv(true, "createNotifications called")
            BeaconScanner.instance.startBeaconScan(applicationContext)
        }
        return error
    }

    /**
     * Sets up every dependency exactly once; it must precede sync, handleNotification and the
     * other members that read the lateinit fields.
     */
    fun configure(context: Context) {
        try {
            // Checking and setting initialized inside one lock means two concurrent calls cannot
            // both pass; the second one throws.
            synchronized(this) {
                if (initialized) {
                    throw FlyBuyRuntimeException("NotifyManager.configure called more than once.")
                }

                this.applicationContext = context.applicationContext
                val database = NotifyDatabase.getInstance(this.applicationContext)
                notifyOperation = NotifyOperation(
                    Clock.systemDefaultZone(),
                    NotificationRepository(database),
                    NotifyRemoteRepository(context)
                )
                notifyEventOperation = EventTracker(
                    LocalEventsRepository(database),
                    NotifyContext(this.applicationContext)
                )

                // Notification channels exist only from API 26, so older devices skip channel
                // setup entirely.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

                    val notificationManager =
                        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

                    // Delete the old flybuy Geofences notification channel (if created)
                    notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_GEOFENCE)

                    // Create flybuy Campaigns notification channel
                    val name = context.getString(R.string.notif_flybuy_notify_channel_name)
                    val importance = NotificationManager.IMPORTANCE_HIGH
                    val mChannel = NotificationChannel(NOTIFICATION_CHANNEL_NOTIFY, name, importance)
                    mChannel.setShowBadge(false)
                    notificationManager.createNotificationChannel(mChannel)
                }

                // Both observers are property initializers that already ran in the constructor, so
                // they are non-null here even though they are declared lower in the class.
                FlyBuyCore.config.addConfigChangeListener(configObserver)
                FlyBuyCore.orders.addOpenOrdersChangeListener(openOrdersObserver)

                fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)

                notifyEventOperation.scheduleAnalyticsSync()

                initialized = true
                logv(false, "NotifyManager configured")
            }
        } catch (e: Exception) {
            // The crash is reported and then rethrown, so a failed configure still fails for the
            // caller and initialized stays false.
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    /**
     * Returns at once; the work runs on the IO dispatcher in a new scope, and any result reaches
     * the caller only through SyncCoroutine and the optional callback.
     */
    fun sync(force: Boolean = false, callback: ((SdkError?) -> Unit)? = null) {
        CoroutineScope(Dispatchers.IO).launch {
            SyncCoroutine(force, this@NotifyManager, callback).invoke()
        }
    }

    /**
     * Restarts beacon scanning directly, then queues a non-forced sync, which fetches only if a
     * sync is due.
     */
    fun onPermissionChanged() {
        try {
            BeaconScanner.instance.startBeaconScan(applicationContext)
            sync()
        } catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    /**
     * An empty URL does nothing, and a failure to start an activity is logged rather than thrown.
     */
    private fun openDeepLink(context: Context, deepLinkUrl: String) {
        if (deepLinkUrl.isNotEmpty()) {
            try {
                // The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is
                // required to start an activity from it.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLinkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ContextCompat.startActivity(context, intent, null)
            } catch (e: Exception) {
                loge(true, e)
            }
        }
    }

    /**
     * Returns the campaign's metadata for a Flybuy Notify campaign intent, or null for any other intent.
     */
    fun handleNotification(intent: Intent): Map<String, String>? {
        // Any exception is reported to the crash manager and rethrown, just as in configure.
        try {
            val isFlybuyIntent = intent.getStringExtra(INTENT_EXTRA_MESSAGE_SOURCE) == INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN

            if (isFlybuyIntent) {
                if (applicationContext.hasPostNotificationsPermissions()) {
                    val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    val campaignNotifications = notificationManager.activeNotifications.filter { notification ->
                        notification.notification.group == NOTIFY_CAMPAIGN_GROUP_KEY
                    }
                    // The clicked notification may still be active, so a count of one or zero
                    // means no other campaign notifications in the group are left.
                    if (campaignNotifications.size <= 1) {
                        // Cancel the group summary only if this is the final campaign notification in the group
                        notificationManager.cancel(NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG, NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID)
                    }
                }
                // Without the extra, the campaign id is 0, and the lookup below then looks for
                // campaign 0.
                val campaignId = intent.getIntExtra(INTENT_EXTRA_CAMPAIGN_ID, 0)
                val siteId = if (intent.hasExtra(INTENT_EXTRA_SITE_ID)) {
                    intent.getIntExtra(INTENT_EXTRA_SITE_ID, -1)
                } else {
                    null
                }
                val beaconMajor = if (intent.hasExtra(INTENT_EXTRA_BEACON_MAJOR)) {
                    intent.getIntExtra(INTENT_EXTRA_BEACON_MAJOR, -1)
                } else {
                    null
                }
                val beaconMinor = if (intent.hasExtra(INTENT_EXTRA_BEACON_MINOR)) {
                    intent.getIntExtra(INTENT_EXTRA_BEACON_MINOR, -1)
                } else {
                    null
                }
                // Blocks the calling thread until the database lookup finishes, since this method
                // returns its result synchronously.
                val campaign = runBlocking {
                    FindCampaignByIdAction(notifyOperation, campaignId).findCampaignById()
                }

                notifyEventOperation.recordNotificationClicked(
                    campaignId,
                    siteId?.toString(),
                    beaconMajor,
                    beaconMinor
                )

                val deepLinkUrl = campaign?.content?.deepLinkUrl

                // FIXME: Should not need to handle setting deep-link in this method.
                if (deepLinkUrl != null) {
                    openDeepLink(applicationContext, deepLinkUrl)
                }

                // Metadata values are converted with toString. An unknown campaign, or one without
                // metadata, yields an empty map, which is still non-null because the intent was a
                // campaign intent.
                campaign?.content?.metadata?.let {
                    return it.mapValues { (_, value) -> value.toString() }
                }
                return emptyMap()
            }

            return null
        } catch (e: Exception) {
            FlyBuyCore.crashManager.reportCrash(e)
            throw e
        }
    }

    /**
     * Does nothing for an unknown campaign id. A deferred campaign is neither shown nor recorded
     * as triggered.
     */
    internal fun showCampaignNotificationIfNotDeferred(campaignId: Int, siteId: Int?, beaconMajor: Int? = null, beaconMinor: Int? = null) {

        val campaign = runBlocking {
            FindCampaignByIdAction(notifyOperation, campaignId).findCampaignById()
        }

        if (campaign == null) {
            return
        }

        if (!campaign.isDeferred) {

            val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.showCampaignNotification(
                applicationContext,
                campaign,
                siteId,
                beaconMajor,
                beaconMinor
            )

            // The triggered event is recorded only after the notification is posted, with the site
            // id sent as a string.
            notifyEventOperation.recordNotificationTriggered(campaignId, siteId?.toString(), beaconMajor, beaconMinor)
        }
    }

    fun getUntriggeredGeofenceNotifications(): List<NotifyUntriggeredNotificationData> {
        // Maps each pending pair to the second item's coordinates and the first item's geofence
        // radius, using a radius of 0 when none is set.
        return notifyOperation.getPendingCampaigns().map { campaignSite ->
            NotifyUntriggeredNotificationData(
                latitude = campaignSite.second.latitude.toDouble(),
                longitude = campaignSite.second.longitude.toDouble(),
                radius = campaignSite.first.geofenceRadiusMeters ?: 0,
            )
        }
    }

    /**
     * Whenever any order is open, campaigns are cleared, blocking the observer's thread until that
     * completes; an empty list leaves them untouched.
     */
    private val openOrdersObserver = Observer<List<Order>> { openOrders ->
        if (openOrders.isNotEmpty()) {
            runBlocking {
                notifyOperation.clearCampaigns()
            }
        }
    }

    /**
     * Every config change triggers a sync, and only a push carrying the right flag makes that sync
     * forced.
     */
    private val configObserver = Observer<Pair<SdkConfig, FlybuyPushData?>> { (sdkConfig, fcmMessage) ->
        sdkConfig.notifyMaxSites?.let {
            // A negative value is ignored, so maxSites keeps its previous value, which starts at
            // 5.
            if (it >= 0) {
                this.maxSites = it
            }
        }
        sdkConfig.notifyConfig?.let {
            this.config = it
        }
        // Force is true only when the push message type is "background_sync" and
        // forceSyncNotifyCampaigns is true; a missing push message yields a normal, non-forced
        // sync.
        val force = fcmMessage?.messageType == "background_sync" && fcmMessage?.forceSyncNotifyCampaigns == true

        sync(force)
    }

}
