package com.radiusnetworks.flybuy.sdk

import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FlyBuyCoreTest {
    @Test
    fun configureLoadsConfigAndOpenOrdersAndPassesTheSdkPushesOn() {
        val app = RuntimeEnvironment.getApplication()
        startServer().use { server ->
            val configs = mutableListOf<Pair<SdkConfig, FlybuyPushData?>>()
            val orders = mutableListOf<List<Order>>()
            FlyBuyCore.config.addConfigChangeListener { configs += it }
            FlyBuyCore.orders.addOpenOrdersChangeListener { orders += it }
            FlyBuyCore.configure(app, "app-token", server.baseUrl)
            await { configs.isNotEmpty() && orders.isNotEmpty() }

            assertEquals(3, configs[0].first.notifyMaxSites)
            assertEquals(300, FlyBuyCore.sdkConfig.etaConfig?.minimumETACacheInterval)
            assertNull(configs[0].second)
            // Only the open order comes, with its site's pickup config.
            val order = orders[0].single()
            assertEquals(100, order.id)
            assertEquals("Preparing", order.site.pickupConfig.orderProgressStates[1].stateLocalizedString)
            // The order is in the core database.
            var stored: List<OrderAndBeaconRegions>? = null
            AppDatabase.getInstance(app).beaconRegionDao().getOrderAndBeaconRegions().observeForever { stored = it }
            await { stored != null }
            assertEquals(order, stored!!.single().order)

            assertFalse(FlyBuyCore.onPushDataReceived(mapOf("title" to "not the SDK's")))
            assertTrue(FlyBuyCore.onPushDataReceived(mapOf("message_type" to "background_sync", "force_sync_notify_campaigns" to "true")))
            await { configs.size == 2 }
            assertEquals(FlybuyPushData("background_sync", true), configs[1].second)
            assertEquals(FlyBuyCore.getAppInstanceID(), FlyBuyCore.getAppInstanceID())
        }
    }
}
