/*
 * Reads and writes the notify timestamps that throttle sync and request calls, stored as epoch
 * milliseconds in one private preferences file. The checks take a Clock, so the current time and
 * today's date come from the caller, and the setters store whatever time they are given using an
 * asynchronous apply.
 */
package com.radiusnetworks.flybuy.sdk.notify.util

import android.content.Context
import com.radiusnetworks.flybuy.sdk.util.isToday
import java.time.Clock
import java.time.Instant

/**
 * Needs the stored sync time to be earlier than now and not on today's date; a stored time later
 * than the clock's now returns false.
 */
internal fun Context.isNotifySyncNeeded(clock: Clock): Boolean {
    val lastSyncTime = this.lastNotifySyncTime
    val lastSyncTimeInstant = Instant.ofEpochMilli(lastSyncTime)
    return lastSyncTime < Instant.now(clock).toEpochMilli() &&
            !lastSyncTimeInstant.isToday(clock)
}

/**
 * The interval is stored in seconds and scaled to milliseconds; e.g. 3600 becomes 3,600,000, so a
 * request made two hours ago on an earlier day is allowed, while any request made today is not.
 * With the default interval of 0, any positive elapsed time passes the first check.
 */
internal fun Context.isNotifyRequestAllowed(clock: Clock): Boolean {
    val lastRequestTime =
        getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
            .getLong("FLYBUY_NOTIFY_LAST_REQUEST_TIME", 0)
    val lastRequestTimeInstant = Instant.ofEpochMilli(lastRequestTime)
    val minRequestIntervalMillis =
        getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
            .getLong("FLYBUY_NOTIFY_MIN_REQUEST_INTERVAL_SECONDS", 0).let { it * 1000 }
    val elapsedMillis = Instant.now(clock).toEpochMilli() - lastRequestTime
    return elapsedMillis > minRequestIntervalMillis &&
            !lastRequestTimeInstant.isToday(clock)
}

/**
 * Returns 0 when no sync time has been saved yet.
 */
val Context.lastNotifySyncTime: Long
    get() = getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
        .getLong("FLYBUY_NOTIFY_SYNC_TIME", 0)

internal fun Context.setLastRequestTime(time: Long) =
    getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
        .edit()
        .putLong("FLYBUY_NOTIFY_LAST_REQUEST_TIME", time)
        .apply()

internal fun Context.setLastNotifySyncTime(time: Long) =
    getSharedPreferences("FLYBUY_NOTIFY_PREFS", Context.MODE_PRIVATE)
        .edit()
        .putLong("FLYBUY_NOTIFY_SYNC_TIME", time)
        .apply()
