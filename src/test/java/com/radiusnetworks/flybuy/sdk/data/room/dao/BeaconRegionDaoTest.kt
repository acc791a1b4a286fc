/*
 * Exercises the beacon region DAO against a Room database, with orders parsed from an API response
 * so the regions have an order to join. Blocking calls run on one IO thread through onIo. LiveData
 * queries are observed and awaited on the main looper. The test inserts regions and reads them per
 * order and joined with their order. It then deletes one region and then all of them, checking
 * that each LiveData follows.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import androidx.room.Room
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.GetOrdersResponse
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.toOrders
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class BeaconRegionDaoTest {
    private val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "core-test.db").build()
    private val dao = db.beaconRegionDao()
    private val io = Executors.newSingleThreadExecutor()

    /** Room refuses the main thread (the test's) for blocking calls. */
    private fun <T> onIo(block: () -> T): T = io.submit(block).get()

    /**
     * Observes forever and returns the latest value once expected holds, failing through await's
     * timeout otherwise.
     */
    private fun <T> LiveData<T>.awaitValue(expected: (T) -> Boolean): T {
        var value: T? = null
        observeForever { value = it }
        await { value?.let(expected) == true }
        return value!!
    }

    @Test
    fun regionsAreStoredFoundDeletedAndFollowedWithTheirOrders() {
        val orders = Gson().fromJson(
            """{"data": [{"id": 5, "created_at": "2026-01-05T10:00:00Z", "updated_at": "2026-01-05T10:00:00Z",
            "customer_state": "created", "state": "created", "site_id": 9, "pickup_window_start": "2026-01-05T11:00:00Z",
            "pickup_window_end": "2026-01-05T11:30:00Z", "customer": {"name": "Ada", "phone": "555", "car_type": "Van",
            "car_color": "Red", "license_plate": "P"}}], "included": {"sites": [{"id": 9, "operational_status": "live"}]}}""",
            GetOrdersResponse::class.java
        ).toOrders()
        onIo { db.orderDao().replaceAll(*orders.toTypedArray()) }
        val uuid = UUID.randomUUID()
        // Order 5 gets two regions, one of them with null major and minor. The region for order 6
        // has no stored order, so it counts in getAll but is never joined to order 5.
        onIo { dao.insertAll(BeaconRegion(uuid, 1, 2, 5), BeaconRegion(uuid, null, null, 5), BeaconRegion(uuid, 3, 4, 6)) }

        val forOrder = onIo { dao.findBeaconRegionsForOrder(5) }
        assertEquals(listOf(1 to 2, null to null), forOrder.map { it.major to it.minor })
        // The ids differ even though the regions share uuid, so the DAO assigns them.
        assertNotEquals(forOrder[0].id, forOrder[1].id)

        val joined = dao.getOrderAndBeaconRegions().awaitValue { it.isNotEmpty() }.single()
        assertEquals(orders.single(), joined.order)
        assertEquals(forOrder, joined.beaconRegions)

        val all = dao.getAll()
        val perOrder = dao.getBeaconRegionsForOrder(5)
        all.awaitValue { it.size == 3 }
        onIo { dao.delete(forOrder[0]) }
        assertEquals(listOf(forOrder[1]), perOrder.awaitValue { it.size == 1 })
        onIo { dao.deleteAll() }
        all.awaitValue { it.isEmpty() }
        // After deleteAll the order still comes back, now with an empty region list.
        assertEquals(emptyList<BeaconRegion>(), dao.getOrderAndBeaconRegions().awaitValue { true }.single().beaconRegions)
    }
}
