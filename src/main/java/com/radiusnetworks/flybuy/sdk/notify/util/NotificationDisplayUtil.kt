/*
 * Builds and posts local notifications that open the host app's launch activity, with extras
 * saying where the alert came from. Campaign alerts use the campaign id as notification id, so
 * each campaign keeps its own entry, and after each one a group summary is posted or cancelled
 * depending on how many campaign alerts are still active. Geofence alerts all share one fixed tag
 * and id. Both functions return without posting when the post-notifications permission check
 * fails.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.notify.NotificationInfo
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.R
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.util.hasPostNotificationsPermissions

/**
 * siteId and the beacon values are optional and go into the launch extras only when non-null; the
 * title and body come from the campaign's own notification content.
 */
internal fun NotificationManager.showCampaignNotification(
    context: Context,
    campaign: Campaign,
    siteId: Int?,
    beaconMajor: Int?,
    beaconMinor: Int?,
) {
    if (!context.hasPostNotificationsPermissions()) {
        logd(false, "Cannot show campaign notification. Permission denied!")
        return
    }
    logd(false, "Showing notification for campaign ${campaign.id}: siteId = $siteId")
    val notification = campaign.content.notification

    // Create PendingIntent to launch the app when notification is tapped
    val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
        // NEW_TASK together with CLEAR_TASK clears any existing task, so a tap starts the app
        // fresh and the extras reach a new activity.
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        val extras = Bundle().apply {
            putString(NotifyManager.INTENT_EXTRA_MESSAGE_SOURCE, NotifyManager.INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY_CAMPAIGN)
            putInt(NotifyManager.INTENT_EXTRA_CAMPAIGN_ID, campaign.id)
            siteId?.let {
                putInt(NotifyManager.INTENT_EXTRA_SITE_ID, it)
            }
            beaconMajor?.let {
                putInt(NotifyManager.INTENT_EXTRA_BEACON_MAJOR, it)
            }
            beaconMinor?.let {
                putInt(NotifyManager.INTENT_EXTRA_BEACON_MINOR, it)
            }
        }
        putExtras(extras)
    }
    // Using campaign.id as the request code keeps a separate PendingIntent per campaign, and
    // FLAG_UPDATE_CURRENT replaces its extras when the same campaign is shown again.
    val pendingIntent = PendingIntent.getActivity(
        context,
        campaign.id,
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    // DEFAULT_ALL and GROUP_ALERT_ALL let every campaign alert sound and vibrate, even while it
    // sits inside the group.
    val androidNotification = NotificationCompat.Builder(context, NotifyManager.NOTIFICATION_CHANNEL_NOTIFY)
            .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
            .setColor(ContextCompat.getColor(context, R.color.ic_stat_flybuy_notify))
            .setContentTitle(notification.title)
            .setContentText(notification.body)
            .setStyle(
                    NotificationCompat.BigTextStyle().bigText(notification.body)
                            .setBigContentTitle(notification.title)
            )
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setDefaults(Notification.DEFAULT_ALL)
            .setWhen(System.currentTimeMillis())
            .setGroup(NotifyManager.NOTIFY_CAMPAIGN_GROUP_KEY)
            .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_ALL)
            .build()

    // Using campaign ID to avoid notification being overwritten
    notify("flybuy_notify_campaign", campaign.id, androidNotification)

    // This group key must match the one set on each campaign notification, or they will not be
    // counted here. The summary itself is not counted.
    val activeNotifications = this.activeNotifications
        .filter { it.notification.group == NotifyManager.NOTIFY_CAMPAIGN_GROUP_KEY &&
            it.notification.flags and Notification.FLAG_GROUP_SUMMARY == 0 }
    // The count includes the alert just posted; e.g. two active campaign alerts produce a summary,
    // while a single one cancels any earlier summary.
    if (activeNotifications.size > 1) { // We have more than one notification in the group
        val summaryNotification =
            (NotificationCompat.Builder(context, NotifyManager.NOTIFICATION_CHANNEL_NOTIFY))
                .setContentTitle(context.getString(R.string.notif_flybuy_notify_group_title))
                .setContentText(context.getString(R.string.notif_flybuy_notify_group_body))
                .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
                .setGroup(NotifyManager.NOTIFY_CAMPAIGN_GROUP_KEY)
                .setGroupSummary(true)
                .build()
        // The summary uses its own fixed tag and id, so repeated calls update one summary instead
        // of adding more.
        notify(NotifyManager.NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG, NotifyManager.NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID, summaryNotification)
    } else { // Remove the summary notification if at most one notification is present
        // Cancelling when no summary is showing has no effect.
        cancel(NotifyManager.NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_TAG, NotifyManager.NOTIFY_CAMPAIGN_NOTIFICATION_GROUP_ID)
    }
}

/**
 * siteId is a String here and is stored as a string extra, unlike the Int siteId used for campaign
 * alerts.
 */
internal fun NotificationManager.showGeofenceNotification(
    context: Context,
    siteId: String,
    notificationInfo: NotificationInfo
) {
    if (!context.hasPostNotificationsPermissions()) {
        logd(false, "Cannot show geofence notification. Permission denied!")
        return
    }

    // Create PendingIntent to launch the app when notification is tapped
    val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
        flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_SINGLE_TOP or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK
        val extras = Bundle().apply {
            // Custom data entries are put in first, so any key equal to the message source or site
            // id extra is overwritten by the values set below.
            notificationInfo.data?.let { map ->
                for ((key, value) in map) {
                    putString(key, value)
                }
            }
            putString(NotifyManager.INTENT_EXTRA_MESSAGE_SOURCE, NotifyManager.INTENT_MESSAGE_SOURCE_FLYBUY_NOTIFY)
            putString(NotifyManager.INTENT_EXTRA_SITE_ID, siteId)
        }
        putExtras(extras)
    }
    // With request code 0 and FLAG_UPDATE_CURRENT, every geofence alert reuses the same
    // PendingIntent and replaces its extras with the newest ones.
    val pendingIntent = PendingIntent.getActivity(
        context,
        0, // No requestCode needed
        launchIntent,
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )

    val notification =
            NotificationCompat.Builder(context, NotifyManager.NOTIFICATION_CHANNEL_NOTIFY)
                    .setSmallIcon(R.drawable.ic_stat_flybuy_notify)
                    .setColor(ContextCompat.getColor(context, R.color.ic_stat_flybuy_notify))
                    .setContentTitle(notificationInfo.title)
                    .setContentText(notificationInfo.message)
                    .setStyle(
                            NotificationCompat.BigTextStyle().bigText(notificationInfo.message)
                                    .setBigContentTitle(notificationInfo.title)
                    )
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true) // Removes/hides notification after user tap action
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setWhen(System.currentTimeMillis())
                    .build()

    // A fixed id under the same tag makes each geofence alert replace the previous one rather than
    // stack.
    notify("flybuy_notify", NotifyManager.NOTIFICATION_ID_FLYBUY_NOTIFY, notification)
}
