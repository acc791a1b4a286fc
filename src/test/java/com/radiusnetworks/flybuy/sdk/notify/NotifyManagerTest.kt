/*
 * Robolectric tests for NotifyManager: setup, syncing campaigns into geofences and a beacon scan
 * job, geofence and beacon triggers, notification taps, analytics uploads and the older
 * site-geofence calls. Each test starts from startNotify, which returns the running server once
 * the SDK config has reached NotifyManager; `use` closes the server when the test ends. Location
 * fixes, geofence entries and geofencing errors are driven through the LocationServices test API.
 * Broadcasts land on the main looper, so the tests call idle before reading the posted
 * notifications. Stored events and campaigns are read straight from NotifyDatabase, and background
 * work runs on WorkManager's test setup.
 */
package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.app.PendingIntent
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import androidx.work.WorkInfo
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonParser
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.notify.beacon.BeaconScanCallback
import com.radiusnetworks.flybuy.sdk.util.toByteArray
import pickupserver.notifyEventCount
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import android.content.Intent
import android.os.Looper
import androidx.work.WorkManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.geofence.GeofenceBroadcastReceiver
import com.radiusnetworks.flybuy.sdk.notify.model.EventType
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyUntriggeredNotificationData
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import java.time.OffsetDateTime
import com.radiusnetworks.flybuy.sdk.notify.util.lastNotifySyncTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotifyManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each access reads the current singleton, which startNotify replaces for every
     * test.
     */
    private val notify get() = NotifyManager.getInstance()

    /**
     * LiveData keeps its last value, so without this reset the config or orders of one test would
     * reach the listeners of the next.
     */
    @After
    fun forgetListeners() = resetCoreListeners()

    /**
     * Turns the sync callback into a blocking call that returns the reported error, or null on
     * success; get throws if no callback arrives within 10 seconds.
     */
    private fun syncNow(force: Boolean): SdkError? {
        val result = CompletableFuture<SdkError?>()
        notify.sync(force) { result.complete(it) }
        return result.get(10, TimeUnit.SECONDS)
    }

    /**
     * Sorted so the assertions do not depend on the order in which geofences were registered.
     */
    private fun geofenceIds() = LocationServices.getRegisteredGeofenceIds().sorted()

    private val notificationManager get() = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Titles of every posted notification, in the order the shadow lists them; group summaries are
     * counted too.
     */
    private fun shown() = shadowOf(notificationManager).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }

    private fun events() = NotifyDatabase.getInstance(app).getEventDao().getEvents()

    /** Broadcasts and LiveData posts land on the main looper. */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun configureOnceThenTheConfigSyncsCampaignsIntoGeofencesAndTheBeaconScan() {
        startNotify().use {
            val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .getNotificationChannel(NotifyManager.NOTIFICATION_CHANNEL_NOTIFY)
            assertEquals("Nearby offers", channel.name)
            // NotifyManager was already configured by startNotify, and a second configure throws.
            assertThrows(FlyBuyRuntimeException::class.java) { notify.configure(app) }

            // The SDK config's load synced: pending geofence campaigns of today at near sites.
            await { geofenceIds().size == 3 }
            // Ids are the campaign id and the site id joined by a colon, for example "5:1" for
            // campaign 5 at site 1; only three of the stored campaign-site pairs pass the day and
            // distance filters.
            assertEquals(listOf("5:1", "5:2", "6:2"), geofenceIds())
            // Both limits come from the server's config data.
            assertEquals(2, notify.maxSites)
            assertEquals(2, notify.config!!.analyticsEventLimit)
            // The beacon scan is unique work, so repeated syncs keep a single entry under this
            // name.
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get()
            assertEquals(1, work.size)
            // Compared as sets because the order of the returned list is not asserted.
            assertEquals(
                setOf(NotifyUntriggeredNotificationData(40.7128, -74.006, 100), NotifyUntriggeredNotificationData(40.7549, -73.984, 100),
                    NotifyUntriggeredNotificationData(40.7549, -73.984, 0)),
                notify.getUntriggeredGeofenceNotifications().toSet()
            )
        }
    }

    @Test
    fun syncErrorsAndASyncNotDueFetchesNothing() {
        // Every permission except Bluetooth scanning is granted, and there is no location, so both
        // the location-based sync and the beacon scan have something missing.
        startNotify(*ALL_PERMISSIONS.filter { it != Manifest.permission.BLUETOOTH_SCAN }.toTypedArray(), device = null).use { server ->
            // The config's own sync found no location.
            assertEquals(NotifyErrorType.LOCATION_UNAVAILABLE, (syncNow(true) as NotifyError).errorType)
            LocationServices.setLastLocation(app, location(40.72, -74.0))
            assertNull(syncNow(true))
            await { geofenceIds().size == 3 }
            // Not due today: nothing is fetched, so the server's refusal is never met, and the
            // last sync time stays.
            server.data.addProperty("notify_min_sync_interval_seconds", 3600)
            val synced = app.lastNotifySyncTime
            // A short pause, so a sync that did run would store a different time and the equality
            // check below would fail.
            Thread.sleep(5)
            assertNull(syncNow(false))
            assertEquals(synced, app.lastNotifySyncTime)
            // The forced sync reaches the server, and the error carries the server's message.
            assertEquals("sync: no more than one request every 3600 seconds", syncNow(true)!!.description())

            // The beacon scan waited for its permission.
            val beaconWork = { WorkManager.getInstance(app).getWorkInfosForUniqueWork("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get() }
            assertEquals(0, beaconWork().size)
            // Granting the permission does nothing by itself; onPermissionChanged is the call that
            // enqueues the scan.
            shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN)
            notify.onPermissionChanged()
            assertEquals(1, beaconWork().size)
        }
    }

    @Test
    fun enteringACampaignGeofenceShowsTheCampaignOnceAndRemovesItsGeofences() {
        startNotify().use {
            await { geofenceIds().size == 3 }
            // The device walks into Downtown: campaign 5 (daily) shows and all its geofences go.
            assertEquals(listOf("5:1"), LocationServices.setLastLocation(app, location(40.7128, -74.006)))
            // The geofence broadcast is handled only once the main looper runs.
            idle()
            assertEquals(listOf("Welcome back"), shown())
            // Both of campaign 5's geofences are removed once it shows, which leaves only campaign
            // 6's.
            assertEquals(listOf("6:2"), geofenceIds())
            await { events().size == 1 }
            assertEquals(EventType.notification_triggered, events()[0].name)
            // The triggered event records the site taken from the geofence id.
            assertEquals(mapOf("site_id" to "1"), events()[0].params)

            // At Midtown, campaign 6 (once, never sent) shows; campaign 5 was sent today, and a
            // malformed id is skipped and kept.
            val campaignIntent = PendingIntent.getBroadcast(app, NotifyManager.PENDING_INTENT_CAMPAIGN_GEOFENCE_REQUEST_CODE,
                Intent(app, GeofenceBroadcastReceiver::class.java).setAction(NotifyManager.ACTION_GEOFENCE_CAMPAIGN_EVENT),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
            val request = GeofencingRequest.Builder()
            // "x:2" has no numeric campaign id, so it is skipped and left registered.
            for (id in listOf("5:2", "x:2")) {
                request.addGeofence(Geofence.Builder().setRequestId(id).setCircularRegion(40.7549, -73.984, 100f)
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build())
            }
            LocationServices.getGeofencingClient(app).addGeofences(request.build(), campaignIntent)
            // The fix at Midtown enters "5:2", "x:2" and the synced "6:2" in one go.
            LocationServices.setLastLocation(app, location(40.7549, -73.984))
            idle()
            // The two campaign notifications are grouped under a summary.
            assertEquals(listOf("Welcome back", "First visit", "Nearby offers"), shown())
            // Only the malformed geofence remains, since every campaign that showed had its
            // geofences removed.
            assertEquals(listOf("x:2"), geofenceIds())

            // A geofencing error is only logged; the notification count stays at three.
            LocationServices.sendGeofenceError(app, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE)
            idle()
            assertTrue(ShadowLog.getLogs().any { it.msg == "Geofencing is not available now." })
            assertEquals(3, shown().size)
        }
    }

    @Test
    fun tappingACampaignNotificationRecordsTheClickOpensTheDeepLinkAndReturnsTheMetadata() {
        startNotify().use {
            await { geofenceIds().size == 3 }
            LocationServices.setLastLocation(app, location(40.7549, -73.984))
            idle()
            // Campaign notifications are tagged "flybuy_notify_campaign" and use the campaign id
            // as their id; the shadow's saved intent is what a tap would deliver.
            val tapped = shadowOf(shadowOf(notificationManager).getNotification("flybuy_notify_campaign", 5).contentIntent).savedIntent
            // The tap dismissed campaign 5; the app hands its intent over.
            notificationManager.cancel("flybuy_notify_campaign", 5)
            // handleNotification returns the tapped campaign's metadata map.
            assertEquals(mapOf("coupon" to "SAVE5"), notify.handleNotification(tapped))
            assertEquals(listOf("First visit", "Nearby offers"), shown())
            // Two triggered events, for campaigns 5 and 6, plus the click event.
            await { events().size == 3 }
            assertEquals(mapOf("site_id" to "2"), events().single { it.name == EventType.notification_clicked }.params)
            // The tap also starts an activity with the campaign's deep link.
            assertEquals("https://example.com/offers/5", shadowOf(app).nextStartedActivity.dataString)

            // The last one tapped: the summary goes too; a campaign without metadata gives an empty map.
            val last = shadowOf(shadowOf(notificationManager).getNotification("flybuy_notify_campaign", 6).contentIntent).savedIntent
            notificationManager.cancel("flybuy_notify_campaign", 6)
            // A campaign without metadata gives an empty map, not null.
            assertEquals(emptyMap<String, String>(), notify.handleNotification(last))
            // The group summary is cancelled together with the last campaign notification.
            assertEquals(emptyList<String?>(), shown())
            // An intent that did not come from a Notify notification gives null.
            assertNull(notify.handleNotification(Intent(Intent.ACTION_MAIN)))
        }
    }

    @Test
    fun aMatchingBeaconShowsItsCampaignOnceADayWithTheSiteOfItsMinor() {
        startNotify().use {
            val uuid = UUID.fromString("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6")
            val callback = BeaconScanCallback()
            // A beacon with another UUID is ignored.
            callback.onScanResult(0, beacon(UUID.randomUUID(), 100, 12))
            // The right UUID with major 101 matches no campaign either.
            callback.onScanResult(0, beacon(uuid, 101, 12))
            assertEquals(emptyList<String?>(), shown())
            // UUID and major 100 match, and minor 12 picks the site, which is site 2 in the event
            // params below.
            callback.onScanResult(0, beacon(uuid, 100, 12))
            // No idle is needed here, because the scan callback shows the notification
            // synchronously.
            assertEquals(listOf("At the counter"), shown())
            await { events().size == 1 }
            assertEquals(mapOf("site_id" to "2", "beacon_major" to "100", "beacon_minor" to "12"), events()[0].params)
            // Showing is synchronous: a second beacon the same day shows nothing.
            notificationManager.cancelAll()
            // Same campaign, another minor, same day: nothing is shown.
            callback.onScanResult(0, beacon(uuid, 100, 11))
            assertEquals(emptyList<String?>(), shown())
        }
    }

    /**
     * Builds raw advertisement bytes: a fixed prefix, the UUID bytes, then major and minor each as
     * two big-endian bytes (major 100 gives 0x00, 0x64), then a final byte.
     */
    private fun beacon(uuid: UUID, major: Int, minor: Int): ScanResult {
        val bytes = byteArrayOf(0x1A, -1, 0x4C, 0x00, 0x02, 0x15) + uuid.toByteArray() +
            byteArrayOf((major shr 8).toByte(), major.toByte(), (minor shr 8).toByte(), minor.toByte(), -59)
        // parseFromBytes is static, so it is invoked through reflection with a null receiver.
        val record = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).invoke(null, bytes) as ScanRecord
        return ScanResult(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:BB"), record, -60, 0)
    }

    @Test
    fun analyticsUploadStoredEventsInChunksOfTheConfigLimitAndKeepThemWhenTheUploadFails() {
        // Not wrapped in use, because the test closes the server itself partway through.
        val server = startNotify()
        // Inserts n clicked events with guids "e0", "e1", … and schedules the analytics upload
        // work.
        val store = { n: Int ->
            repeat(n) { NotifyDatabase.getInstance(app).getEventDao().insert(Event("e$it", EventType.notification_clicked, OffsetDateTime.now(), 5, emptyMap())) }
            notify.notifyEventOperation.scheduleAnalyticsSync()
        }
        store(3)
        // Non-null because startNotify set up WorkManager's test configuration.
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        // Marking the constraints and the initial delay as met runs the work at once on the
        // synchronous executor, so the state read right after is its outcome.
        fun runUpload(): WorkInfo.State {
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK").get().single()
            driver.setAllConstraintsMet(work.id)
            driver.setInitialDelayMet(work.id)
            return WorkManager.getInstance(app).getWorkInfoById(work.id).get().state
        }
        assertEquals(WorkInfo.State.SUCCEEDED, runUpload())
        assertEquals(3, server.notifyEventCount())
        // Three events with a limit of 2 per request go up as chunks of 2 and 1, which makes two
        // uploads.
        assertEquals(2, server.data.get("notify_event_uploads").asInt)
        // Uploaded events are deleted from the database.
        assertEquals(0, events().size)

        store(1)
        server.close()
        // With the server closed the upload fails, and the work is put back in the queue for a
        // retry.
        assertEquals(WorkInfo.State.ENQUEUED, runUpload())
        // The event whose upload failed is kept for the next attempt.
        assertEquals(1, events().size)
    }

    @Test
    fun aForcingPushResyncsAndOpenOrdersClearTheCampaigns() {
        startNotify().use { server ->
            val campaigns = NotifyDatabase.getInstance(app).getCampaignDao()
            assertEquals(setOf(5, 6, 7, 8), campaigns.retrieveAll().map { it.id }.toSet())
            // The first campaign is removed from the server's list, so the next forced sync stores
            // three.
            server.data.getAsJsonArray("notify_campaigns").remove(0)
            // A background-sync push with the force flag starts a campaign resync without waiting
            // for the interval.
            FlyBuyCore.onPushDataReceived(mapOf("message_type" to "background_sync", "force_sync_notify_campaigns" to "true"))
            await { campaigns.retrieveAll().size == 3 }

            // Adds an open order to the server's data, which the fetch below loads.
            server.data.getAsJsonArray("orders").add(JsonParser.parseString(
                """{"id": 100, "created_at": "2026-01-05T10:00:00Z", "updated_at": "2026-01-05T10:05:00Z",
                   "customer_state": "created", "state": "preparing", "display_name": "Order 100", "partner_identifier": "A100",
                   "site_id": 1, "estimated_ready_at": "2026-01-05T10:30:00Z",
                   "customer": {"name": "Ada", "car_type": "Sedan", "car_color": "Blue", "license_plate": "XYZ 123"}}"""))
            FlyBuyCore.orders.fetch()
            // With an order open, the stored campaigns are cleared.
            await { campaigns.retrieveAll().isEmpty() }
        }
    }

    @Test
    fun deprecatedSiteGeofencesNeedThePermissionAndStayWithinTheLimit() {
        // The map becomes extras on the intent that the notification opens, as checked below.
        val info = NotificationInfo("Order nearby", "Your pickup spot is close", mapOf("order" to "100"))
        val region = CircularRegion(40.72, -74.0, 10_000f)
        val results = LinkedBlockingQueue<Pair<List<Site>, SdkError?>>()
        // Only notifications are allowed and there is no device location, so the first call lacks
        // the location permission.
        startNotify(Manifest.permission.POST_NOTIFICATIONS, device = null).use {
            notify.createForSitesInRegion(region, info) { sites, error -> results.add(sites to error) }
            // take blocks until the callback has added its result.
            assertEquals(NotifyErrorType.NO_LOCATION_PERMISSION, (results.take().second as NotifyError).errorType)

            shadowOf(app).grantPermissions(*ALL_PERMISSIONS)
            notify.createForSitesInRegion(region, info) { sites, error -> results.add(sites to error) }
            // poll with a timeout, because this call finishes asynchronously.
            val (sites, error) = results.poll(10, TimeUnit.SECONDS)!!
            assertNull(error)
            assertEquals(listOf(1, 2), sites.map { it.id })
            // These older site geofences use the bare site id as their request id.
            assertEquals(listOf("1", "2"), geofenceIds())
            // Passing the two sites twice makes four, which is over the limit of 2.
            notify.createForSites(sites + sites, info) { results.add(sites to it) }
            assertEquals(NotifyErrorType.REACHED_THE_MAXIMUM_NUMBER_OF_SITES, (results.take().second as NotifyError).errorType)

            LocationServices.setLastLocation(app, location(40.7128, -74.006))
            idle()
            // These older notifications use the tag "flybuy_notify" and one fixed id.
            val v1 = shadowOf(notificationManager).getNotification("flybuy_notify", NotifyManager.NOTIFICATION_ID_FLYBUY_NOTIFY)
            assertEquals("Order nearby", v1.extras.getString(Notification.EXTRA_TITLE))
            val opened = shadowOf(v1.contentIntent).savedIntent
            assertEquals("100", opened.getStringExtra("order"))
            // Site 1's geofence was entered, although site 2 was added after it.
            assertEquals("1", opened.getStringExtra(NotifyManager.INTENT_EXTRA_SITE_ID))
            // The intent carries the marker that isFlybuyNotifyIntent checks for.
            assertTrue(notify.isFlybuyNotifyIntent(opened))
            // clear removes every registered geofence; the result queue is still empty when it is
            // checked below.
            notify.clear { results.add(emptyList<Site>() to it) }
            assertEquals(emptyList<String>(), geofenceIds())
            assertTrue(results.isEmpty())
        }
    }
}
