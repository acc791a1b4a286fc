/*
 * Runs the Notify campaign flow against a PickupServer loaded from a JSON resource and prints each
 * stage. Setup grants permissions, registers a launcher activity for the package, and puts
 * WorkManager in test mode with a synchronous executor. After configuration and a forced sync,
 * geofences and a beacon scan work item exist. The device then moves into a geofence, and every
 * registered scan callback gets one scan result. Next, the saved intent of a tapped notification
 * is replayed through handleNotification. Last, the analytics upload work is driven until it
 * reports a state.
 */
package com.radiusnetworks.flybuy.examples

import android.app.Notification
import android.app.NotificationManager
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.notify.ALL_PERMISSIONS
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.location
import com.radiusnetworks.flybuy.sdk.notify.resetCoreListeners
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.util.toByteArray
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pickupserver.PickupServer
import pickupserver.notifyEventCount
import java.io.File
import java.util.UUID
import java.util.concurrent.CompletableFuture

/**
 * Example: Notify campaigns against the stand-in server (notify-server-data.json: three sites, a
 * daily and a once geofence campaign, a beacon campaign and an expired one). The example plays the
 * app, and the device's part: its location, the Bluetooth scan result and the user's tap.
 */
@RunWith(RobolectricTestRunner::class)
class NotifyExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Lists the title extra of every posted notification.
        fun shown() = shadowOf(notifications).allNotifications.map { it.extras.getString(Notification.EXTRA_TITLE) }
        resetCoreListeners()
        shadowOf(app).grantPermissions(*ALL_PERMISSIONS)
        val launcher = ComponentName(app, "com.lornetor.MainActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        // The synchronous executor runs work inline. The test driver used below marks constraints
        // and delays as met by hand, so nothing runs on its own schedule.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        val data = File(PickupServer::class.java.getResource("/notify-server-data.json")!!.toURI())

        PickupServer(data).start().use { server ->
            LocationServices.setLastLocation(app, location(40.72, -74.0))
            val notify = NotifyManager.getInstance()
            notify.configure(app)
            FlyBuyCore.configure(app, "app-token", server.baseUrl)
            // The notify config is filled from the SDK config, so nothing proceeds until configure
            // has fetched it.
            await { notify.config != null }
            println("notify config from the SDK config: ${notify.config}, max sites ${notify.maxSites}")

            val synced = CompletableFuture<Any?>()
            // sync answers through a callback, and the future turns it into a blocking get whose
            // value is what the callback passed.
            notify.sync(force = true) { synced.complete(it) }
            println("sync(force = true) error: ${synced.get()}")
            // Waits until the geofence registry holds all three fences before printing them.
            await { LocationServices.getRegisteredGeofenceIds().size == 3 }
            println("geofences registered: ${LocationServices.getRegisteredGeofenceIds()}")
            println("untriggered geofence notifications: ${notify.getUntriggeredGeofenceNotifications()}")
            println("beacon scan work: ${WorkManager.getInstance(app).getWorkInfosForUniqueWork("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get().map { it.state }}")

            // setLastLocation returns the geofences the new point enters, which the printout shows
            // directly.
            println("device walks to Downtown, geofences entered: ${LocationServices.setLastLocation(app, location(40.7128, -74.006))}")
            // Idling runs the transition handling posted to the main looper before the
            // notifications are read.
            shadowOf(Looper.getMainLooper()).idle()
            println("notifications: ${shown()}; geofences left: ${LocationServices.getRegisteredGeofenceIds()}")

            // WorkManager runs the beacon scan worker; the device sees the counter's beacon (minor 12: Midtown).
            val adapter = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
            shadowOf(adapter).setEnabled(true)
            // single() requires exactly one work item under that unique name.
            val scan = WorkManager.getInstance(app).getWorkInfosForUniqueWork("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get().single()
            // Marking the constraints, initial delay and period delay as met makes the periodic
            // scan run now on the synchronous executor.
            WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(scan.id); setInitialDelayMet(scan.id); setPeriodDelayMet(scan.id) }
            val scanner = adapter.bluetoothLeScanner
            // The raw advertisement is joined from a header, the UUID's bytes and a tail, which
            // ScanRecord parses below.
            val beacon = byteArrayOf(0x1A, -1, 0x4C, 0x00, 0x02, 0x15) +
                UUID.fromString("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6").toByteArray() + byteArrayOf(0, 100, 0, 12, -59)
            // parseFromBytes is hidden from apps, so it is called by reflection, with a null
            // receiver because it is static.
            val record = ScanRecord::class.java.getDeclaredMethod("parseFromBytes", ByteArray::class.java).invoke(null, beacon) as ScanRecord
            // The result carries RSSI -60 and timestamp 0 for a device at a fixed address.
            val result = ScanResult(adapter.getRemoteDevice("00:11:22:33:AA:BB"), record, -60, 0)
            val callbacks = shadowOf(scanner).scanCallbacks
            println("beacon scans running: ${callbacks.size}")
            // Every registered callback gets the same result, with callback type 0.
            callbacks.forEach { it.onScanResult(0, result) }
            println("notifications: ${shown()}")

            // The tap is replayed by taking the intent saved in the PendingIntent of notification
            // 5 under the tag flybuy_notify_campaign.
            val tapped = shadowOf(shadowOf(notifications).getNotification("flybuy_notify_campaign", 5).contentIntent).savedIntent
            notifications.cancel("flybuy_notify_campaign", 5)
            println("handleNotification(tapped campaign 5): ${notify.handleNotification(tapped)}")
            println("deep link opened: ${shadowOf(app).nextStartedActivity?.dataString}")
            // An unrelated MAIN intent shows what handleNotification returns for an intent it did
            // not post.
            println("handleNotification(other intent): ${notify.handleNotification(Intent(Intent.ACTION_MAIN))}")

            // Three events are stored (two shown, one tapped) before WorkManager runs the upload.
            await { NotifyDatabase.getInstance(app).getEventDao().getEvents().size == 3 }
            // Each stored event rescheduled the upload; WorkManager runs the latest one.
            val state = generateSequence {
                // The work id is read afresh inside the sequence rather than reused from an
                // earlier lookup.
                val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK").get().single()
                runCatching {
                    // Constraints and initial delay are marked met, so the synchronous executor
                    // runs the upload at once and its state can be read back.
                    WorkManagerTestInitHelper.getTestDriver(app)!!.run { setAllConstraintsMet(work.id); setInitialDelayMet(work.id) }
                    WorkManager.getInstance(app).getWorkInfoById(work.id).get().state
                }.getOrNull()
            }.first { it != null }
            println("analytics work: $state")
            // notifyEventCount and the notify_event_uploads entry in server.data show what
            // actually reached the server.
            println("server counted ${server.notifyEventCount()} events in ${server.data.get("notify_event_uploads")} uploads")
        }
    }
}
