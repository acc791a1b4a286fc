/*
 * Turns one Order into live status notification content. The constructor derives every displayed
 * value once: display name, order id, localized state label, estimated ready time and a level for
 * each of the three progress steps. buildNotification then fills the caller's builder either with
 * plain default text or with custom collapsed and expanded RemoteViews built from those values.
 * The custom path is used only when the site's pickup config defines the created, preparing and
 * ready states. The step levels select images from level-list drawables rendered to bitmaps.
 */
package com.radiusnetworks.flybuy.sdk.livestatus

import android.app.Notification
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.LevelListDrawable
import android.view.View
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.lifecycle.ViewModel

import com.radiusnetworks.flybuy.sdk.data.pickup_config.OrderProgressState
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.toFormattedTimeWithDateIfNotToday
import com.radiusnetworks.flybuy.sdk.pickup.R as PickupR

import java.util.Locale

class LiveStatusViewModel(
    order: Order,
    locale: Locale
) : ViewModel() {
    /**
     * A missing display name becomes empty text rather than null.
     */
    private val displayName: String = order.displayName ?: ""
    /**
     * Prefers the customer-facing partner identifier, then the plain partner identifier; an empty
     * result hides the id row in both layouts.
     */
    private val orderId: String = order.partnerIdentifierForCustomer ?: order.partnerIdentifier ?: ""
    private val orderProgressStates: List<OrderProgressState> = order.site.pickupConfig.orderProgressStates
    /**
     * True unless the config has at least three entries including created, preparing and ready;
     * for example, states [created, ready] give true and the plain default notification.
     */
    private val showDefaultNotification: Boolean = !(
            orderProgressStates.size >= 3
                    && orderProgressStates.any { it.state == "created" }
                    && orderProgressStates.any { it.state == "preparing" }
                    && orderProgressStates.any { it.state == "ready" }
            )
    /**
     * Label of the first config entry whose state equals the order's state; an order state absent
     * from the config shows empty text.
     */
    private val orderStatusString =
        orderProgressStates.firstOrNull { order.state == it.state }?.stateLocalizedString ?: ""

    private val estimatedReadyTime = order.estimatedReadyAt.toFormattedTimeWithDateIfNotToday(locale)
    /**
     * The estimate row is dropped when the formatted time is blank, or once the order is ready
     * even if a time exists.
     */
    private val hideEstimatedReadyTime = estimatedReadyTime.isBlank() || order.state == "ready"

    /**
     * Step levels by order state: created gives placed 1, preparing 0, ready 0; ready gives 2, 2,
     * 1; any other state, such as preparing, gives 2, 1, 0.
     */
    private val placedLevel: Int = if (order.state == "created") 1 else 2
    private val preparingLevel: Int = when (order.state) {
        "created" -> 0
        "ready" -> 2
        else -> 1
    }
    private val readyLevel: Int = if (order.state == "ready") 1 else 0

    private fun getCollapsedRemoteViews(context: Context): RemoteViews {
        val remoteViews = RemoteViews(
            context.packageName,
            R.layout.notification_flybuy_live_status
        )
        remoteViews.setTextViewText(R.id.textOrderId, orderId)
        remoteViews.setTextViewText(R.id.textOrderStatus, orderStatusString)
        remoteViews.setTextViewText(R.id.textEstimatedReadyTime, estimatedReadyTime)

        if (hideEstimatedReadyTime) {
            remoteViews.setViewVisibility(R.id.labelEstimatedReadyTime, View.GONE)
            remoteViews.setViewVisibility(R.id.textEstimatedReadyTime, View.GONE)
        }

        // The collapsed view shows the order id only when the estimate row is hidden, so it
        // shows one of the two rows.
        if (orderId.isBlank() || !hideEstimatedReadyTime) {
            // With id A12, a shown estimate hides the id row and a hidden estimate shows it; a
            // blank id hides it too, so both rows can be gone at once.
            remoteViews.setViewVisibility(R.id.labelOrderId, View.GONE)
            remoteViews.setViewVisibility(R.id.textOrderId, View.GONE)
        }

        return remoteViews
    }

    /**
     * Unlike the collapsed view, the id and estimate rows are hidden independently, and the
     * three-step tracker images and lines are filled in.
     */
    private fun getExpandedRemoteViews(context: Context): RemoteViews {
        val remoteViews = RemoteViews(
            context.packageName,
            R.layout.notification_flybuy_live_status_expanded
        )
        remoteViews.setTextViewText(R.id.textDisplayName, displayName)
        remoteViews.setTextViewText(R.id.textOrderId, orderId)
        remoteViews.setTextViewText(R.id.textOrderStatus, orderStatusString)
        remoteViews.setTextViewText(R.id.textEstimatedReadyTime, estimatedReadyTime)

        if (hideEstimatedReadyTime) {
            remoteViews.setViewVisibility(R.id.labelEstimatedReadyTime, View.GONE)
            remoteViews.setViewVisibility(R.id.textEstimatedReadyTime, View.GONE)
        }

        if (orderId.isBlank()) {
            remoteViews.setViewVisibility(R.id.labelOrderId, View.GONE)
            remoteViews.setViewVisibility(R.id.textOrderId, View.GONE)
        }

        // Each image loads its own level-list drawable, sets the level and converts it to a bitmap
        // at once, so the one circle drawable yields distinct images for all three steps; a
        // drawable that is not a LevelListDrawable gives a null bitmap.
        remoteViews.setImageViewBitmap(
            R.id.imageViewCirclePlaced,
            (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_circle
            ) as? LevelListDrawable)?.apply {
                setLevel(placedLevel)
            }?.toBitmap()
        )
        remoteViews.setImageViewBitmap(
            R.id.imageViewIconPlaced,
            (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_placed
            ) as? LevelListDrawable)?.apply {
                setLevel(placedLevel)
            }?.toBitmap()
        )
        remoteViews.setImageViewBitmap(
            R.id.imageViewCirclePreparing,
            (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_circle
            ) as? LevelListDrawable)?.apply {
                setLevel(preparingLevel)
            }?.toBitmap()
        )
        remoteViews.setImageViewBitmap(
            R.id.imageViewIconPreparing,
            (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_preparing
            ) as? LevelListDrawable)?.apply {
                setLevel(preparingLevel)
            }?.toBitmap()
        )
        // RemoteViews calls setColorFilter by name on the line image; the line is inactive only
        // while preparingLevel is 0, that is, for a created order.
        remoteViews.setInt(
            R.id.imageViewLinePlacedToPreparing, "setColorFilter", ContextCompat.getColor(
                context, if (preparingLevel == 0) {
                    R.color.flybuy_live_status_line_inactive
                } else {
                    R.color.flybuy_live_status_line_active
                }
            )
        )
        remoteViews.setImageViewBitmap(
            R.id.imageViewCircleReady,
            (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_circle
            ) as? LevelListDrawable)?.apply {
                setLevel(readyLevel)
            }?.toBitmap()
        )
        remoteViews.setImageViewBitmap(
            R.id.imageViewIconReady,
            (ContextCompat.getDrawable(
                context,
                R.drawable.level_list_flybuy_live_status_ready
            ) as? LevelListDrawable)?.apply {
                setLevel(readyLevel)
            }?.toBitmap()
        )
        // This line turns active only when readyLevel is 1, so only for a ready order.
        remoteViews.setInt(
            R.id.imageViewLinePreparingToReady, "setColorFilter", ContextCompat.getColor(
                context, if (readyLevel == 0) {
                    R.color.flybuy_live_status_line_inactive
                } else {
                    R.color.flybuy_live_status_line_active
                }
            )
        )
        return remoteViews
    }

    /**
     * Only configures the passed builder; it never calls build.
     */
    fun buildNotification(context: Context, notificationBuilder: NotificationCompat.Builder) {
        if (showDefaultNotification) {
            notificationBuilder
                .setSmallIcon(PickupR.drawable.ic_stat_location_service)
                .setColor(ContextCompat.getColor(context, PickupR.color.ic_stat_location_service))
                .setContentTitle(context.getString(PickupR.string.notif_flybuy_order_in_progress_title))
                .setContentText(context.getString(PickupR.string.notif_flybuy_order_in_progress_content))
                .setStyle(NotificationCompat.BigTextStyle()
                              .bigText(context.getString(PickupR.string.notif_flybuy_order_in_progress_content))
                              .setBigContentTitle(context.getString(PickupR.string.notif_flybuy_order_in_progress_title))
                )
                .setPriority(Notification.PRIORITY_LOW)
        } else {
            // DecoratedCustomViewStyle keeps the system header around the custom views, showing
            // the collapsed view normally and the expanded view when expanded; setColorized takes
            // effect only where the platform allows it, such as foreground service notifications.
            notificationBuilder
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(getCollapsedRemoteViews(context))
                .setCustomBigContentView(getExpandedRemoteViews(context))
                .setColorized(true)
                .setColor(Color.BLACK)
        }
    }
}
