/*
 * Adapts LiveStatusViewModel into a callback that fills a notification builder for an order. A
 * null order leaves the builder untouched. Otherwise a fresh view model is built with the first
 * configured locale and applied using the manager's application context.
 */
package com.radiusnetworks.flybuy.sdk.livestatus

import android.content.Context

import androidx.core.app.NotificationCompat

import com.radiusnetworks.flybuy.sdk.data.room.domain.Order

/**
 * Fills the notification builder with the live status of the given order, if any.
 */
class LiveStatusNotifier(
    private val context: Context,
    private val liveStatusManager: LiveStatusManager
): ((NotificationCompat.Builder, Order?) -> Unit) {
    override fun invoke(
        notificationBuilder: NotificationCompat.Builder,
        order: Order?
    ) {
        order?.let { order ->
            LiveStatusViewModel(
                order,
                context.resources.configuration.locales[0]
            ).buildNotification(liveStatusManager.applicationContext, notificationBuilder)
        }
    }
}
