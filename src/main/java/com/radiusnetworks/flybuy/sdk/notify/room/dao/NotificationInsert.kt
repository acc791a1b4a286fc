/*
 * Inserts notifications in one batch, then gathers those whose result id is -1, matching ids to
 * notifications by position, and passes them to insertRemaining; it returns early when every row
 * went in.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Notification

internal suspend fun EventDao.insertIgnoringConflicts(vararg notifications: Notification) {
    val insertResultIds = insertNotifications(*notifications)
    val remaining = mutableListOf<Notification>()
    // A result of -1 marks a notification that was not inserted
    insertResultIds.forEachIndexed { index, id ->
        if (id == -1L) {
            remaining.add(notifications[index])
        }
    }
    if (remaining.isEmpty()) {
        return
    }
    insertRemaining(*remaining.toTypedArray())
}
