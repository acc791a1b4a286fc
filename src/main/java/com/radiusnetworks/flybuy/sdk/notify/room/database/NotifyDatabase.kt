package com.radiusnetworks.flybuy.sdk.notify.room.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.NotificationDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDao
import com.radiusnetworks.flybuy.sdk.notify.room.dao.TriggerEventDao

/**
 * The Notify database, schema version 5; NotifyDatabase_Impl implements it and carries older
 * files through its migrations. Queries may run on the calling thread, since the geofence
 * receiver and the notification handler read it there.
 */
abstract class NotifyDatabase : RoomDatabase() {
    abstract fun getSiteDao(): SiteDao
    abstract fun getTriggerEventDao(): TriggerEventDao
    abstract fun getEventDao(): EventDao
    abstract fun getCampaignDao(): CampaignDao
    abstract fun getNotificationDao(): NotificationDao

    companion object {
        const val DATABASE_NAME = "flybuy_notify.db"

        @Volatile
        private var instance: NotifyDatabase? = null

        /**
         * Double-checked locking: the unlocked read serves every call after the first, and the
         * second read inside the lock keeps two first callers from building two databases.
         */
        fun getInstance(context: Context): NotifyDatabase =
            instance ?: synchronized(this) {
                // The application context is used, so the lasting instance keeps no activity
                // alive.
                instance ?: Room.databaseBuilder(context.applicationContext, NotifyDatabase::class.java, DATABASE_NAME)
                    .allowMainThreadQueries()
                    .build()
                    .also { instance = it }
            }
    }
}
