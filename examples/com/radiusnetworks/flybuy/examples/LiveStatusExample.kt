/*
 * Shows how the live status notification follows the open order on the server from startServer as
 * that order's data changes. The live status manager and the core SDK are configured, and the
 * order-in-progress notification is awaited. Its channel, flags, style and texts are printed,
 * along with the visible parts of its custom views. The server's order JSON is then edited in
 * place and FlyBuyCore.configure is called again before each wait, and the waits depend on that to
 * see the changed data.
 */
package com.radiusnetworks.flybuy.examples

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.await
import com.radiusnetworks.flybuy.sdk.livestatus.LiveStatusManager
import com.radiusnetworks.flybuy.sdk.livestatus.R
import com.radiusnetworks.flybuy.sdk.pickup.PickupManager
import com.radiusnetworks.flybuy.sdk.startServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Example: the live order status notification for the stand-in server's open order, first at a
 * site whose pickup config has the created, preparing and ready states, then at one without them.
 */
@RunWith(RobolectricTestRunner::class)
class LiveStatusExample {
    private val app = RuntimeEnvironment.getApplication()
    private val notificationManager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * Looks the notification up by the pickup manager's in-progress id; the result is null when
     * nothing is posted under it.
     */
    private fun posted(): Notification? =
        shadowOf(notificationManager).getNotification(PickupManager.NOTIFICATION_ID_ORDER_IN_PROGRESS)

    /**
     * Only TextViews that exist and are VISIBLE are listed, so hidden fields drop out. Line
     * colours come from PorterDuff filters on the two connector images and print as hex ARGB.
     */
    private fun describe(name: String, views: View) {
        val texts = listOf(
            "display name" to R.id.textDisplayName, "order id" to R.id.textOrderId,
            "status" to R.id.textOrderStatus, "estimated ready" to R.id.textEstimatedReadyTime
        ).mapNotNull { (label, id) ->
            views.findViewById<TextView>(id)?.takeIf { it.visibility == View.VISIBLE }?.let { "$label '${it.text}'" }
        }
        val lines = listOf(R.id.imageViewLinePlacedToPreparing, R.id.imageViewLinePreparingToReady).mapNotNull { id ->
            (views.findViewById<ImageView>(id)?.colorFilter as? PorterDuffColorFilter)?.let { Integer.toHexString(it.color) }
        }
        println("  $name view shows: ${texts.joinToString()}${if (lines.isEmpty()) "" else "; line colours $lines"}")
    }

    private fun print(notification: Notification) {
        val extras = notification.extras
        // Infix and binds tighter than !=, so this tests (flags and FLAG_ONGOING_EVENT) != 0. The
        // template extra is a class name, and substringAfterLast('$') keeps the nested style's
        // simple name, e.g. "android.app.Notification$DecoratedCustomViewStyle" becomes
        // "DecoratedCustomViewStyle".
        println("  channel ${notification.channelId}, ongoing ${notification.flags and Notification.FLAG_ONGOING_EVENT != 0}, " +
            "style ${extras.getString(Notification.EXTRA_TEMPLATE)?.substringAfterLast('$')}")
        println("  title '${extras.getCharSequence(Notification.EXTRA_TITLE)}', text '${extras.getCharSequence(Notification.EXTRA_TEXT)}'")
        // RemoteViews.apply inflates each layout into a throwaway FrameLayout parent so its views
        // can be searched; a missing view is skipped.
        notification.contentView?.let { describe("collapsed", it.apply(app, FrameLayout(app))) }
        notification.bigContentView?.let { describe("expanded", it.apply(app, FrameLayout(app))) }
    }

    @Test
    fun run() = startServer().use { server ->
        LiveStatusManager.getInstance().configure(app)
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        await { posted() != null }
        println("Open order 100, preparing, at a site with created, preparing and ready states:")
        print(posted()!!)

        // The same order at site 2, whose pickup config has none of the three states.
        val order = server.data.getAsJsonArray("orders")[0].asJsonObject
        // The order object is edited in place inside server.data, so the following configure and
        // wait see the server answer with site 2.
        order.addProperty("site_id", 2)
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        // Without the three states, the custom collapsed view is expected to disappear, so the
        // wait is for contentView to become null.
        await { posted()!!.contentView == null }
        println("Open order 100 at a site without the three states:")
        print(posted()!!)

        // A completed order is no longer open, so the next wait expects the notification to be
        // removed entirely.
        order.addProperty("state", "completed")
        FlyBuyCore.configure(app, "app-token", server.baseUrl)
        await { posted() == null }
        println("No open order: notification shown ${posted() != null}")
    }
}
