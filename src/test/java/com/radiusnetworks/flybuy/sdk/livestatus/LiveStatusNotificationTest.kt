/*
 * Robolectric tests of the order-in-progress notification that the live status code posts for an
 * open order. Each test runs inside withOpenOrder, which starts the pickup server, listens for
 * open orders, configures live status and then core, and waits until both an order and the posted
 * notification exist. The first test edits the server's order JSON and configures core again to
 * reload it, following the notification through preparing, ready and completed. The other tests
 * run LiveStatusNotifier on a throwaway builder through notify, so edge cases can be checked
 * without posting anything. Layouts are checked by inflating the RemoteViews into a real view tree
 * and reading views by id.
 */
package com.radiusnetworks.flybuy.sdk.livestatus

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RemoteViews
import android.widget.TextView
import androidx.core.app.NotificationCompat
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.data.pickup_config.OrderProgressState
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.pickup.PickupManager
import com.radiusnetworks.flybuy.sdk.startServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import pickupserver.PickupServer

@RunWith(RobolectricTestRunner::class)
class LiveStatusNotificationTest {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Returns the view's text as a String, so it can be compared with plain literals.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Reads the tint of a progress line; the cast fails the test when the image has no
     * PorterDuffColorFilter.
     */
    private fun View.lineColor(id: Int) = (findViewById<ImageView>(id).colorFilter as PorterDuffColorFilter).color
    /**
     * RemoteViews.apply inflates the layout under a fresh FrameLayout parent, which gives a View
     * whose children can be found by id.
     */
    private fun RemoteViews.inflate(): View = apply(app, FrameLayout(app))

    /**
     * Null when nothing is posted under the order-in-progress id, which is how the last step of
     * the first test sees the notification go.
     */
    private fun posted(): Notification? =
        shadowOf(notificationManager).getNotification(PickupManager.NOTIFICATION_ID_ORDER_IN_PROGRESS)

    /** Configures the live status against the stand-in server and waits for the order notification. */
    private fun <T> withOpenOrder(block: (PickupServer, Order, Notification) -> T): T = startServer().use { server ->
        var order: Order? = null
        // Registered before core is configured, so the order from the first load reaches it; only
        // the first open order is kept.
        FlyBuyCore.orders.addOpenOrdersChangeListener { order = it.firstOrNull() }
        LiveStatusManager.getInstance().configure(app)
        // Configuring core points it at the server's base URL, which starts the load of open
        // orders.
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        // Both must hold before the non-null assertions below can succeed.
        await { order != null && posted() != null }
        block(server, order!!, posted()!!)
    }

    /**
     * The notifier fills a new builder on channel "channel" and nothing is posted, so the
     * notification already posted for the open order is left as it was.
     */
    private fun notify(order: Order?): Notification =
        NotificationCompat.Builder(app, "channel").also { LiveStatusNotifier(app, LiveStatusManager.getInstance())(it, order) }.build()

    @Test
    fun openOrderShowsTheLiveStatusViewsUntilNoOrderIsOpen() = withOpenOrder { server, _, notification ->
        assertEquals(PickupManager.NOTIFICATION_CHANNEL_ORDER_IN_PROGRESS, notification.channelId)
        // The decorated custom view style is what lets the system draw its own header around the
        // custom layouts.
        assertEquals("android.app.Notification\$DecoratedCustomViewStyle", notification.extras.getString(Notification.EXTRA_TEMPLATE))
        val expanded = notification.bigContentView.inflate()
        assertEquals("Order 100", expanded.text(R.id.textDisplayName))
        assertEquals("A100", expanded.text(R.id.textOrderId))
        assertEquals("Preparing", expanded.text(R.id.textOrderStatus))
        // Not today, so the date comes with the time.
        assertTrue(expanded.text(R.id.textEstimatedReadyTime).contains("2026"))
        assertTrue(expanded.shown(R.id.textEstimatedReadyTime) && expanded.shown(R.id.textOrderId))
        // While preparing, only the line into the preparing step is tinted active.
        assertEquals(app.getColor(R.color.flybuy_live_status_line_active), expanded.lineColor(R.id.imageViewLinePlacedToPreparing))
        assertEquals(app.getColor(R.color.flybuy_live_status_line_inactive), expanded.lineColor(R.id.imageViewLinePreparingToReady))
        // The collapsed view shows the estimate, so not the order id.
        val collapsed = notification.contentView.inflate()
        assertEquals("Preparing", collapsed.text(R.id.textOrderStatus))
        assertTrue(collapsed.shown(R.id.textEstimatedReadyTime) && !collapsed.shown(R.id.textOrderId))

        // The order gets ready: the notification follows, without the estimate, both lines active.
        val orderJson = server.data.getAsJsonArray("orders")[0].asJsonObject
        // The JSON object is edited in place, so the server returns the new state on its next
        // load.
        orderJson.addProperty("state", "ready")
        // Configuring core again makes it load the orders again.
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        // Polls the rendered status rather than the order, because the notification updates only
        // after the reload has been handled.
        await { posted()!!.bigContentView.inflate().text(R.id.textOrderStatus) == "Ready" }
        val ready = posted()!!.bigContentView.inflate()
        // Both the estimate and its label are hidden once the order is ready.
        assertTrue(!ready.shown(R.id.textEstimatedReadyTime) && !ready.shown(R.id.labelEstimatedReadyTime))
        assertEquals(app.getColor(R.color.flybuy_live_status_line_active), ready.lineColor(R.id.imageViewLinePreparingToReady))
        val readyCollapsed = posted()!!.contentView.inflate()
        // Without the estimate, the collapsed view falls back to showing the order id.
        assertTrue(!readyCollapsed.shown(R.id.textEstimatedReadyTime) && readyCollapsed.shown(R.id.textOrderId))

        // The order completes: the next load has no open order and the notification goes.
        orderJson.addProperty("state", "completed")
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        // A completed order is not open, so the next load leaves no open order and the
        // notification is cancelled.
        await { posted() == null }
    }

    @Test
    fun orderIdPrefersTheCustomersIdentifierAndItsRowGoesWithoutOne() = withOpenOrder { _, order, _ ->
        val noEstimate = order.copy(estimatedReadyAt = null, partnerIdentifierForCustomer = "C-7")
        val shown = notify(noEstimate)
        // "C-7" wins over "A100", so the customer's identifier is preferred.
        assertEquals("C-7", shown.bigContentView.inflate().text(R.id.textOrderId))
        // Without an estimate the collapsed view shows the order id instead.
        val collapsed = shown.contentView.inflate()
        assertTrue(collapsed.shown(R.id.labelOrderId) && !collapsed.shown(R.id.labelEstimatedReadyTime))
        assertEquals("C-7", collapsed.text(R.id.textOrderId))

        // With both identifiers null there is nothing to show, and the check below covers the
        // label and the value in both views.
        val none = notify(noEstimate.copy(partnerIdentifierForCustomer = null, partnerIdentifier = null))
        for (view in listOf(none.bigContentView.inflate(), none.contentView.inflate())) {
            assertTrue(!view.shown(R.id.labelOrderId) && !view.shown(R.id.textOrderId))
        }
    }

    @Test
    fun withoutTheThreeStatesTheNotificationIsPlainTextAndANullOrderLeavesItAlone() = withOpenOrder { _, order, _ ->
        val twoStates = PickupConfig(listOf(OrderProgressState("created", "Placed"), OrderProgressState("preparing", "Preparing")))
        val plain = notify(order.copy(site = order.site.copy(pickupConfig = twoStates)))
        // No custom content view means the builder fell back to the plain text style.
        assertNull(plain.contentView)
        assertEquals("Order in progress", plain.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Your order is in progress.", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        // The accent color comes from the pickup module's resources, not the live status ones.
        assertEquals(app.getColor(com.radiusnetworks.flybuy.sdk.pickup.R.color.ic_stat_location_service), plain.color)

        // A null order returns without touching the builder, so it has no title and no custom
        // view.
        val untouched = notify(null)
        assertNull(untouched.extras.getString(Notification.EXTRA_TITLE))
        assertNull(untouched.contentView)
    }
}
