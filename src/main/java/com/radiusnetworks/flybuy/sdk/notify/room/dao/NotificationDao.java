package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.RoomDatabase;

/** Key of the notifications table; its rows are read and written through EventDao. */
public final class NotificationDao {
    /**
     * The database is not kept; the class holds no state and runs no queries.
     */
    public NotificationDao(RoomDatabase database) {}
}
