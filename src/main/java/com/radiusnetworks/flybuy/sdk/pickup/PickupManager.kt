/*
 * Shows, updates and removes the ongoing order notification as the customer's open orders change.
 * The first call to configureLiveStatusNotificationUpdater stores the app's hook and registers
 * openOrdersObserver with FlyBuyCore.orders. From then on, each change to the open orders runs the
 * observer. It either cancels the notification, or rebuilds it from defaults, lets the hook adjust
 * it and posts it under one fixed ID. Until an updater is configured, nothing is posted.
 */
package com.radiusnetworks.flybuy.sdk.pickup

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder

/**
 * Keeps the customer's ongoing order notification: while an order is open it shows on its own
 * channel, filled for that order by the live status updater; with no open order it goes.
 */
class PickupManager private constructor(arg: Unit) {

    /**
     * Stays null until the first configure call. Whether it is null also tells configure if the
     * observer is already registered.
     */
    private var liveStatusNotificationUpdater: ((NotificationCompat.Builder, Order?) -> Unit)? = null

    /**
     * Keeps [updater], which fills the order notification each time the open orders change.
     * Call on the main thread.
     */
    fun configureLiveStatusNotificationUpdater(updater: (NotificationCompat.Builder, Order?) -> Unit) {
        // Read before the assignment, so a later call only swaps the updater and never registers
        // the observer a second time.
        val listening = liveStatusNotificationUpdater != null
        liveStatusNotificationUpdater = updater
        if (!listening) FlyBuyCore.orders.addOpenOrdersChangeListener(openOrdersObserver)
    }

    private val openOrdersObserver = Observer<List<Order>> { openOrders ->
        val context = FlyBuyCore.applicationContext
        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Only the first open order drives the notification. An empty list cancels it.
        val order = openOrders.firstOrNull()
        if (order == null) {
            notificationManager.cancel(NOTIFICATION_ID_ORDER_IN_PROGRESS)
            return@Observer
        }
        // Channels exist only from O on. Before that, NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = context.getString(R.string.notif_flybuy_order_in_progress_channel_name)
            notificationManager.createNotificationChannel(
                NotificationChannel(NOTIFICATION_CHANNEL_ORDER_IN_PROGRESS, name, NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Ongoing so the user can't swipe it away, and alert-once so each update to the same ID
        // stays silent.
        val builder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ORDER_IN_PROGRESS)
            .setSmallIcon(R.drawable.ic_stat_location_service)
            .setColor(ContextCompat.getColor(context, R.color.ic_stat_location_service))
            .setContentTitle(context.getString(R.string.notif_flybuy_order_in_progress_title))
            .setContentText(context.getString(R.string.notif_flybuy_order_in_progress_content))
            .setOngoing(true)
            .setOnlyAlertOnce(true)
        // The updater runs last, so it can override the default title and text for this order.
        liveStatusNotificationUpdater?.invoke(builder, order)
        // The same ID replaces the earlier notification and is the one the cancel above removes.
        notificationManager.notify(NOTIFICATION_ID_ORDER_IN_PROGRESS, builder.build())
    }

    companion object : SingletonHolder<PickupManager, Unit>(::PickupManager) {
        const val NOTIFICATION_CHANNEL_ORDER_IN_PROGRESS = "notification_channel_flybuy_order_in_progress"
        const val NOTIFICATION_ID_ORDER_IN_PROGRESS = 2001
    }
}
