/*
 * Exercises the pickup SDK core against the server from startServer. It covers config and
 * open-order listeners and a background-sync push. It also runs paginated, filtered and region
 * site fetches, reads the local site cache, and stores beacon regions that are joined to orders in
 * the app database. Callback APIs become sequential steps: fetch blocks on a latch, and flags set
 * by listeners are polled with await.
 */
package com.radiusnetworks.flybuy.examples

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions
import com.radiusnetworks.flybuy.sdk.data.site.LocalSitesDataStore
import com.radiusnetworks.flybuy.sdk.data.site.PaginatedSites
import com.radiusnetworks.flybuy.sdk.data.site.RemoteSitesDataStore
import com.radiusnetworks.flybuy.sdk.startServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/** Example: the pickup SDK core against the stand-in server, printing what each call returned. */
@RunWith(RobolectricTestRunner::class)
class PickupCoreExample {
    /**
     * Runs call with a callback and blocks on a one-count latch until that callback fires. It
     * returns the page's site ids, names and pagination, or the error when sites is null.
     * countDown before await returns also makes the text written on the callback's thread visible
     * here. If the callback never runs, this waits forever.
     */
    private fun fetch(call: ((PaginatedSites?, SdkError?) -> Unit) -> Unit): String {
        val latch = CountDownLatch(1)
        var text = ""
        call { sites, error ->
            text = sites?.let { "sites ${it.sites.map { s -> "${s.id} ${s.name}" }}, ${it.pagination}" } ?: "error $error"
            latch.countDown()
        }
        latch.await()
        return text
    }

    @Test
    fun run() = startServer().use { server ->
        val app = RuntimeEnvironment.getApplication()
        // Set by the listeners and polled by await. configured is reset before the push, so the
        // second wait needs a new config event.
        var configured = false
        var ordered = false
        FlyBuyCore.config.addConfigChangeListener { (config, push) ->
            println("config listener: $config, push $push")
            configured = true
        }
        FlyBuyCore.orders.addOpenOrdersChangeListener { orders ->
            orders.forEach { println("open order ${it.id} ${it.state} at ${it.site.name}, ready ${it.estimatedReadyAt}") }
            ordered = true
        }
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        await { configured && ordered }
        println("app instance id: ${FlyBuyCore.getAppInstanceID()}")
        configured = false
        println("push handled: ${FlyBuyCore.onPushDataReceived(mapOf("message_type" to "background_sync"))}")
        await { configured }

        val remote = RemoteSitesDataStore(app)
        val local = LocalSitesDataStore(AppDatabase.getInstance(app))
        // Pages 1 and 2 with a page size of 2 split the sites into pairs; page 0 below shows the
        // answer for a page numbering from zero.
        println("page 1 of 2: " + fetch { remote.fetch(null, 1, 2, null, null, it) })
        println("page 2 of 2: " + fetch { remote.fetch(null, 2, 2, null, null, it) })
        println("query 'park': " + fetch { remote.fetch("park", 1, 10, "live", false, it) })
        // The region is centred at the given coordinates with a 2000 m radius.
        println("within 2 km of downtown: " + fetch { remote.fetch(CircularRegion(40.7128, -74.006, 2000f), 1, 10, null, it) })
        println("page 0: " + fetch { remote.fetch(null, 0, 10, null, null, it) })
        // Prints the site ids the local store holds after the remote fetches.
        println("cache: ${local.getAll().map { it.id }}")

        val dao = AppDatabase.getInstance(app).beaconRegionDao()
        // Room refuses queries on the main thread by default, so the insert and lookup run on a
        // separate executor, and get() waits for both.
        Executors.newSingleThreadExecutor().submit {
            dao.insertAll(BeaconRegion(UUID.fromString("2f234454-cf6d-4a0f-adf2-f4911ba9ffa6"), 1, 7, 100))
            println("regions of order 100: ${dao.findBeaconRegionsForOrder(100)}")
        }.get()
        var joined: List<OrderAndBeaconRegions>? = null
        // observeForever needs no lifecycle owner, and joined stays null until the first value is
        // delivered.
        dao.getOrderAndBeaconRegions().observeForever { joined = it }
        await { joined != null }
        joined!!.forEach { println("order ${it.order.id} with regions ${it.beaconRegions.map { r -> r.id }}") }
    }
}
