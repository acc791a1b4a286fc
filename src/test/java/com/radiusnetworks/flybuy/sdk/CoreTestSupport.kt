package com.radiusnetworks.flybuy.sdk

import android.os.Looper
import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import pickupserver.PickupServer
import java.io.File

/**
 * The stand-in server with the test data, and a fresh core database singleton for this test. The
 * core is one object for all tests: a listener post that an earlier test left pending when its
 * looper was reset would hold back every later post, so it is dropped.
 */
fun startServer(): PickupServer {
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val notSet = LiveData::class.java.getDeclaredField("NOT_SET").apply { isAccessible = true }.get(null)
    listOf(FlyBuyCore.config to "changes", FlyBuyCore.orders to "openOrders").forEach { (manager, field) ->
        val liveData = manager.javaClass.getDeclaredField(field).apply { isAccessible = true }.get(manager)
        LiveData::class.java.getDeclaredField("mPendingData").apply { isAccessible = true }.set(liveData, notSet)
    }
    return PickupServer(File(PickupServer::class.java.getResource("/pickup-server-data.json")!!.toURI())).start()
}

/** Runs the main looper until [done] holds (LiveData posts land there), or fails after 10 s. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        if (System.currentTimeMillis() > end) fail("timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
