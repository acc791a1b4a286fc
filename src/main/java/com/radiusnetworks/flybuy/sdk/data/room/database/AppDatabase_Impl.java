/*
 * Supplies the Room machinery behind AppDatabase. It builds the open helper around
 * AppDatabaseOpenHelperDelegate and registers the three tables with the invalidation tracker. Each
 * DAO is created on first request and then reused for the life of this database object.
 * clearAllTables empties all three tables in one transaction and then compacts the file.
 */
package com.radiusnetworks.flybuy.sdk.data.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao;
import com.radiusnetworks.flybuy.sdk.data.room.dao.BeaconRegionDao_Impl;
import com.radiusnetworks.flybuy.sdk.data.room.dao.OrderDao;
import com.radiusnetworks.flybuy.sdk.data.room.dao.OrderDao_Impl;
import com.radiusnetworks.flybuy.sdk.data.room.dao.SiteDao;
import com.radiusnetworks.flybuy.sdk.data.room.dao.SiteDao_Impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The core database's implementation, written by hand in the form Room generates. */
@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so that the unlocked null check in each getter sees a DAO that another thread has
     * fully built.
     */
    public volatile SiteDao_Impl siteDao;
    public volatile OrderDao_Impl orderDao;
    public volatile BeaconRegionDao_Impl beaconRegionDao;

    /** The delegate reads and sets these protected members through the accessors below. */
    static List<? extends RoomDatabase.Callback> getCallbacks(AppDatabase_Impl database) {
        return database.mCallbacks;
    }

    static void setDatabase(AppDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }

    static void initInvalidationTracker(AppDatabase_Impl database, SupportSQLiteDatabase db) {
        database.internalInitInvalidationTracker(db);
    }

    @Override
    public final void clearAllTables() {
        // Deleting and vacuuming block, so a call from the main thread throws.
        assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `orders`");
            writableDatabase.execSQL("DELETE FROM `sites`");
            writableDatabase.execSQL("DELETE FROM `beacon_regions`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The checkpoint moves write-ahead-log pages into the main file first. VACUUM runs
            // only when no outer transaction is open, because SQLite rejects it inside one.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected final InvalidationTracker createInvalidationTracker() {
        // The two empty maps mean no shadow tables and no views. The table names are what LiveData
        // queries can observe.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "orders", "sites", "beacon_regions");
    }

    @Override
    protected final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The same hash is passed as both the identity hash and the legacy hash, so a file opens
        // only when it carries this schema's hash.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new AppDatabaseOpenHelperDelegate(this), AppDatabaseOpenHelperDelegate.IDENTITY_HASH, AppDatabaseOpenHelperDelegate.IDENTITY_HASH);
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        // Opens the file named in the configuration through the configured factory, with the Room
        // open helper as its callback.
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    /**
     * There are no automatic migrations, so this list and the spec set below are both empty.
     */
    @Override
    public final List getAutoMigrations(Map map) {
        return new ArrayList();
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new HashSet();
    }

    @Override
    protected final Map getRequiredTypeConverters() {
        // Only BeaconRegionDao declares converters that Room must supply; the other two DAOs map
        // to empty lists.
        HashMap hashMap = new HashMap();
        hashMap.put(SiteDao.class, Collections.emptyList());
        hashMap.put(OrderDao.class, Collections.emptyList());
        hashMap.put(BeaconRegionDao.class, BeaconRegionDao_Impl.getRequiredConverters());
        return hashMap;
    }

    @Override
    public final SiteDao siteDao() {
        // The fast path returns without locking once the DAO exists. The check inside
        // synchronized(this) stops two threads from each making one. orderDao and beaconRegionDao
        // use the same pattern.
        if (this.siteDao != null) {
            return this.siteDao;
        }
        synchronized (this) {
            if (this.siteDao == null) {
                this.siteDao = new SiteDao_Impl(this);
            }
            return this.siteDao;
        }
    }

    @Override
    public final OrderDao orderDao() {
        if (this.orderDao != null) {
            return this.orderDao;
        }
        synchronized (this) {
            if (this.orderDao == null) {
                this.orderDao = new OrderDao_Impl(this);
            }
            return this.orderDao;
        }
    }

    @Override
    public final BeaconRegionDao beaconRegionDao() {
        if (this.beaconRegionDao != null) {
            return this.beaconRegionDao;
        }
        synchronized (this) {
            if (this.beaconRegionDao == null) {
                this.beaconRegionDao = new BeaconRegionDao_Impl(this);
            }
            return this.beaconRegionDao;
        }
    }
}
