package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import androidx.work.WorkManager
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyRuntimeException
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyUntriggeredNotificationData
import com.radiusnetworks.flybuy.sdk.notify.util.lastNotifySyncTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotifyManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notify get() = NotifyManager.getInstance()

    private fun syncNow(force: Boolean): SdkError? {
        val result = CompletableFuture<SdkError?>()
        notify.sync(force) { result.complete(it) }
        return result.get(10, TimeUnit.SECONDS)
    }

    private fun geofenceIds() = LocationServices.getRegisteredGeofenceIds().sorted()

    @Test
    fun configureOnceThenTheConfigSyncsCampaignsIntoGeofencesAndTheBeaconScan() {
        startNotify().use {
            val channel = (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
                .getNotificationChannel(NotifyManager.NOTIFICATION_CHANNEL_NOTIFY)
            assertEquals("Nearby offers", channel.name)
            assertThrows(FlyBuyRuntimeException::class.java) { notify.configure(app) }

            // The SDK config's load synced: pending geofence campaigns of today at near sites.
            await { geofenceIds().size == 3 }
            assertEquals(listOf("5:1", "5:2", "6:2"), geofenceIds())
            assertEquals(2, notify.maxSites)
            assertEquals(2, notify.config!!.analyticsEventLimit)
            val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get()
            assertEquals(1, work.size)
            assertEquals(
                setOf(NotifyUntriggeredNotificationData(40.7128, -74.006, 100), NotifyUntriggeredNotificationData(40.7549, -73.984, 100),
                    NotifyUntriggeredNotificationData(40.7549, -73.984, 0)),
                notify.getUntriggeredGeofenceNotifications().toSet()
            )
        }
    }

    @Test
    fun syncErrorsAndASyncNotDueFetchesNothing() {
        startNotify(device = null).use { server ->
            // The config's own sync found no location.
            assertEquals(NotifyErrorType.LOCATION_UNAVAILABLE, (syncNow(true) as NotifyError).errorType)
            LocationServices.setLastLocation(app, location(40.72, -74.0))
            assertNull(syncNow(true))
            await { geofenceIds().size == 3 }
            // Not due today: nothing is fetched, so the server's refusal is never met.
            server.data.addProperty("notify_min_sync_interval_seconds", 3600)
            assertNull(syncNow(false))
            assertEquals("sync: no more than one request every 3600 seconds", syncNow(true)!!.description())
        }
    }
}
