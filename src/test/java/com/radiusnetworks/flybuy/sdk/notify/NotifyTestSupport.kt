package com.radiusnetworks.flybuy.sdk.notify

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.android.gms.location.LocationServices
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.notify.room.database.resetNotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.util.lastNotifySyncTime
import com.radiusnetworks.flybuy.sdk.startServer
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pickupserver.PickupServer
import java.io.File

fun location(latitude: Double, longitude: Double) =
    Location("test").apply { this.latitude = latitude; this.longitude = longitude }

/**
 * A fresh Notify for this test: forgets the singletons of earlier tests (NotifyManager, its
 * database, core's listeners, Play services' geofences), grants the permissions, gives the app a
 * launcher activity (notifications open it), starts the server
 * with the Notify data, places the device near the sites and configures core and Notify. Returns
 * once the SDK config reached NotifyManager.
 */
fun startNotify(vararg granted: String = ALL_PERMISSIONS, device: Location? = location(40.72, -74.0)): PickupServer {
    val app: Application = RuntimeEnvironment.getApplication()
    // NotifyManager's singleton sits in SingletonHolder's private field; clearing it makes
    // getInstance build a fresh manager.
    SingletonHolder::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(NotifyManager.Companion, null)
    resetNotifyDatabase()
    resetCoreListeners()
    // Geofences kept by the shadow location services survive from earlier tests.
    LocationServices.getGeofencingClient(app).removeGeofences(LocationServices.getRegisteredGeofenceIds())
    LocationServices.setLastLocation(app, device)
    shadowOf(app).grantPermissions(*granted)
    val launcher = ComponentName(app, "com.lornetor.MainActivity")
    shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
    shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
    // The synchronous executor runs work as soon as it is enqueued, so tests can read its state
    // right after scheduling.
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    startServer().close()
    val server = PickupServer(File(PickupServer::class.java.getResource("/notify-server-data.json")!!.toURI())).start()
    NotifyManager.getInstance().configure(app)
    FlyBuyCore.configure(app, "app-token", server.baseUrl)
    // A non-null config means the SDK config reached NotifyManager.
    await { NotifyManager.getInstance().config != null }
    // The config's sync, when the device has a location: done once its time is stored.
    if (device != null) await { app.lastNotifySyncTime > 0 }
    return server
}

/** Drops core's config and open-orders listeners and their last values (LiveData keeps them). */
fun resetCoreListeners() {
    for ((holder, name) in listOf(FlyBuyCore.config to "changes", FlyBuyCore.orders to "openOrders")) {
        // A fresh MutableLiveData drops the observers and the cached value, which LiveData would
        // otherwise replay to the next test's listeners.
        holder.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(holder, MutableLiveData<Any>())
    }
}

val ALL_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.POST_NOTIFICATIONS,
)
