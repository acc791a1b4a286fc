/*
 * Each call builds a new notification from the service's context, with fixed texts and resources
 * and a stop action that sends the service the same extra that PresenceManager.stop sends.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

/**
 * Builds the notification [PresenceService] runs in the foreground with, on the channel the
 * service creates, with an action that stops the service.
 */
internal object ForegroundNotificationFactory : (Context) -> Notification {
    override fun invoke(context: Context): Notification {
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent and
        // refresh its extras. FLAG_IMMUTABLE stops the receiver from filling in or changing the
        // intent.
        val stopIntent = PendingIntent.getService(
            context,
            0,
            Intent(context, PresenceService::class.java)
                .putExtra(PresenceManager.EXTRA_STOP_ADVERTISING, true),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // This literal must equal the id of the channel PresenceService creates. From O on, a
        // notification on a missing channel is not posted.
        return NotificationCompat.Builder(context, "notification_channel_flybuy_presence")
            .setSmallIcon(R.drawable.ic_stat_presence_service)
            .setColor(ContextCompat.getColor(context, R.color.ic_stat_presence_service))
            .setContentTitle(context.getString(R.string.notif_flybuy_presence_service_title))
            .setContentText(context.getString(R.string.notif_flybuy_presence_service_content))
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .addAction(
                R.drawable.ic_action_stop_flybuy_presence_service,
                context.getString(R.string.notif_flybuy_presence_service_action_stop),
                stopIntent
            )
            .build()
    }
}
