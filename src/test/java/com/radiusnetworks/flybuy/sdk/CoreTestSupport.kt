package com.radiusnetworks.flybuy.sdk

import android.os.Looper
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import pickupserver.PickupServer
import java.io.File

/** The stand-in server with the test data, and a fresh core database singleton for this test. */
fun startServer(): PickupServer {
    // Clearing the private static instance field makes getInstance build a new database; the field
    // name must match AppDatabase.
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    return PickupServer(File(PickupServer::class.java.getResource("/pickup-server-data.json")!!.toURI())).start()
}

/** Runs the main looper until [done] holds (listener updates land there), or fails after 10 s. */
fun await(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        // done is checked first, so a condition that already holds returns without waiting.
        if (System.currentTimeMillis() > end) fail("timed out")
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
