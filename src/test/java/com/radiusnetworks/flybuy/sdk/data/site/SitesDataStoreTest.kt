/*
 * Tests the remote and local sites stores against the local pickup server. fetch turns a callback
 * call into its result by waiting on a latch. local reads the cache in the core database that
 * remote fills. A first page replaces the cache and later pages add to it. Region queries,
 * refusals and empty pages leave the cache as it was.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType
import com.radiusnetworks.flybuy.sdk.startServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SitesDataStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val remote = RemoteSitesDataStore(app)
    /**
     * Lazy, so the database singleton is taken only after startServer has reset it.
     */
    private val local by lazy { LocalSitesDataStore(AppDatabase.getInstance(app)) }

    private fun fetch(call: ((PaginatedSites?, SdkError?) -> Unit) -> Unit): Pair<PaginatedSites?, SdkError?> {
        val latch = CountDownLatch(1)
        var result: Pair<PaginatedSites?, SdkError?> = null to null
        call { sites, error -> result = sites to error; latch.countDown() }
        // If the callback never comes, the result stays a pair of nulls after 10 s instead of
        // failing.
        latch.await(10, TimeUnit.SECONDS)
        return result
    }

    private fun List<Site>.ids() = map { it.id }

    @Test
    fun pagesFillTheCacheAndRegionsLeaveItAlone() = startServer().use { server ->
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        // Page 1 with size 2 holds sites 1 and 2 of the three sites, which gives two pages.
        val (first, _) = fetch { remote.fetch(null, 1, 2, null, null, it) }
        assertEquals(listOf(1, 2), first!!.sites.ids())
        assertEquals(2, first.pagination.totalPages)
        assertEquals(listOf(1, 2), local.getAll().ids())
        // The site's geofence and its pickup config come along; a site without one gets an empty config.
        assertEquals(CircularRegion(40.7128, -74.006, 150f), first.sites[0].geofence)
        assertEquals(3, first.sites[0].pickupConfig.orderProgressStates.size)
        assertEquals(0, first.sites[1].pickupConfig.orderProgressStates.size)

        fetch { remote.fetch(null, 2, 2, null, null, it) }
        assertEquals(listOf(1, 2, 3), local.getAll().ids())

        // A new first page replaces the cache; the query and status filter on the server.
        assertEquals(listOf(1), fetch { remote.fetch("down", 1, 10, "live", false, it) }.first!!.sites.ids())
        assertEquals(listOf(3), fetch { remote.fetch("H-3", 1, 10, null, true, it) }.first!!.sites.ids())
        assertEquals(listOf(3), local.getAll().ids())

        // This overload takes a region in place of a query and has one fewer filter. Sites 1 and 3
        // fall inside the region, and the cache still holds only site 3.
        val (inCircle, _) = fetch { remote.fetch(CircularRegion(40.7128, -74.006, 2000f), 1, 10, null, it) }
        assertEquals(listOf(1, 3), inCircle!!.sites.ids())
        var live: List<Site>? = null
        local.getAllLiveData().observeForever { live = it }
        await { live != null }
        assertEquals(listOf(3), live!!.ids())
    }

    @Test
    fun errorsAndEmptyPagesReachTheCallbackAndLeaveTheCache() {
        startServer().use { server ->
            FlyBuyCore.configure(app, "app-token", server.baseUrl)
            fetch { remote.fetch(null, 1, 10, null, null, it) }

            // The server refuses page 0, so there are no sites, the error is FAILED and the
            // message is keyed by the page parameter.
            val (none, refused) = fetch { remote.fetch(null, 0, 10, null, null, it) }
            assertNull(none)
            assertEquals(ResponseEventType.FAILED, refused!!.jobEventType)
            assertEquals(listOf("must be at least 1"), refused.errors["page"])

            // Page 5 with size 10 lies past the three sites. It comes back as an empty list with
            // no error, and the cache from the first fetch stays.
            val (empty, noError) = fetch { remote.fetch(null, 5, 10, null, null, it) }
            assertEquals(emptyList<Site>(), empty!!.sites)
            assertNull(noError)
            assertEquals(listOf(1, 2, 3), local.getAll().ids())
        }
        // The server is gone: no connection.
        val (_, error) = fetch { remote.fetch(null, 1, 10, null, null, it) }
        assertEquals(ResponseEventType.NO_CONNECTION, error!!.jobEventType)
        // The failed call leaves the cache as the last successful first page filled it.
        assertEquals(listOf(1, 2, 3), local.getAll().ids())
    }
}
