package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Notification

/** Analytics events, and the notifications table that a sync rebuilds. */
interface EventDao {
    /**
     * An event with the same guid replaces the stored one.
     */
    fun insert(event: Event)
    /**
     * Oldest first, by the stored occurredAt text.
     */
    fun getEvents(): List<Event>
    /**
     * An unknown guid deletes nothing.
     */
    fun deleteEvent(guid: String)

    /** Empties the notifications table. */
    fun deleteAllNotifications()

    /** Inserts, skipping rows whose orderedIndex is taken; a skipped row's id is -1. */
    fun insertNotifications(vararg notifications: Notification): List<Long>

    /** Inserts, replacing rows with the same orderedIndex. */
    fun insertRemaining(vararg notifications: Notification)
}
