/*
 * Declares the core Room database with its three DAOs and gives out one shared instance per
 * process, built on the application context.
 */
package com.radiusnetworks.flybuy.sdk.data.room.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao
import com.radiusnetworks.flybuy.sdk.data.room.dao.OrderDao
import com.radiusnetworks.flybuy.sdk.data.room.dao.SiteDao

/** The core database: orders, the site cache and the orders' beacon regions. AppDatabase_Impl implements it. */
abstract class AppDatabase : RoomDatabase() {
    abstract fun siteDao(): SiteDao

    abstract fun orderDao(): OrderDao

    abstract fun beaconRegionDao(): BeaconRegionDao

    companion object {
        private const val DATABASE_NAME = "flybuy_core.db"

        @Volatile
        private var instance: AppDatabase? = null

        /**
         * The volatile read skips the lock once the database is built. The second check inside
         * synchronized stops two threads from each building a database.
         */
        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .build()
                    .also { instance = it }
            }
    }
}
