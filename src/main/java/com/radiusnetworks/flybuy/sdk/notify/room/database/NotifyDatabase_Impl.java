/*
 * Room's concrete database for the notify module. It clears tables, builds the invalidation
 * tracker and open helper, lists two automatic migrations, and hands out one lazily created DAO
 * per kind. The DAOs hold this database and run their SQL through it, and each getter builds its
 * DAO on first use. The static helpers at the end let the open-helper delegate reach state that
 * RoomDatabase keeps protected.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDaoImpl;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.TriggerEventDaoImpl;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDaoImpl;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.NotificationDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDao;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.SiteDaoImpl;
import com.radiusnetworks.flybuy.sdk.notify.room.dao.TriggerEventDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class NotifyDatabase_Impl extends NotifyDatabase {
    /**
     * Each field is null until its getter first runs. Volatile lets a thread on the getter's fast
     * path see a fully built DAO without taking the lock.
     */
    public volatile CampaignDaoImpl campaignDao;
    public volatile EventDaoImpl eventDao;
    public volatile NotificationDao notificationDao;
    public volatile SiteDaoImpl siteDao;
    public volatile TriggerEventDaoImpl triggerEventDao;

    @Override
    public final void clearAllTables() {
        // Throws if called on the main thread.
        assertNotMainThread();
        SupportSQLiteDatabase writableDatabase = getOpenHelper().getWritableDatabase();
        try {
            // All five deletes share one transaction, so either every table is emptied or, on
            // failure, none is.
            beginTransaction();
            writableDatabase.execSQL("DELETE FROM `notifications`");
            writableDatabase.execSQL("DELETE FROM `campaigns`");
            writableDatabase.execSQL("DELETE FROM `sites`");
            writableDatabase.execSQL("DELETE FROM `events`");
            writableDatabase.execSQL("DELETE FROM `trigger_events`");
            setTransactionSuccessful();
        } finally {
            endTransaction();
            // The WAL is checkpointed whatever the outcome. VACUUM runs only when no transaction
            // is open, so it is skipped if the caller still holds an outer one.
            writableDatabase.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!writableDatabase.inTransaction()) {
                writableDatabase.execSQL("VACUUM");
            }
        }
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // The tracker watches these five table names. The two empty maps mean no shadow tables and
        // no views.
        return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "notifications", "campaigns", "sites", "events", "trigger_events");
    }

    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration databaseConfiguration) {
        // The delegate, built with this database, is the callback Room uses when the file is
        // created, opened or validated.
        RoomOpenHelper roomOpenHelper = new RoomOpenHelper(databaseConfiguration, new NotifyDatabaseOpenHelperDelegate(this), "04b562dd6cf24c85087c508c8446276b", "5d6498f6dd182b7ff28e9024becf958d");
        SupportSQLiteOpenHelper.Configuration.Builder builder = SupportSQLiteOpenHelper.Configuration.builder(databaseConfiguration.context);
        builder.name(databaseConfiguration.name);
        builder.callback(roomOpenHelper);
        return databaseConfiguration.sqliteOpenHelperFactory.create(builder.build());
    }

    @Override
    public final List getAutoMigrations(Map map) {
        ArrayList arrayList = new ArrayList();
        // The list holds the 3 to 4 step and then the 4 to 5 step, so an upgrade from version 3
        // runs both in order.
        arrayList.add(new Migration3To4());
        arrayList.add(new Migration4To5());
        return arrayList;
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        // Neither migration needs a spec class, so the set is empty.
        return new HashSet();
    }

    @Override
    public final Map getRequiredTypeConverters() {
        // Each DAO maps to an empty list, meaning none of them needs a type converter.
        HashMap hashMap = new HashMap();
        hashMap.put(EventDao.class, Collections.emptyList());
        hashMap.put(CampaignDao.class, Collections.emptyList());
        hashMap.put(SiteDao.class, Collections.emptyList());
        hashMap.put(NotificationDao.class, Collections.emptyList());
        hashMap.put(TriggerEventDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final SiteDao getSiteDao() {
        SiteDaoImpl siteDaoImpl;
        // This check skips the lock once the DAO exists. The second check inside the lock stops
        // two threads racing past it from building two instances.
        if (this.siteDao != null) {
            return this.siteDao;
        }
        synchronized (this) {
            if (this.siteDao == null) {
                this.siteDao = new SiteDaoImpl(this);
            }
            siteDaoImpl = this.siteDao;
        }
        return siteDaoImpl;
    }

    @Override
    public final TriggerEventDao getTriggerEventDao() {
        TriggerEventDaoImpl triggerEventDao;
        if (this.triggerEventDao != null) {
            return this.triggerEventDao;
        }
        synchronized (this) {
            if (this.triggerEventDao == null) {
                this.triggerEventDao = new TriggerEventDaoImpl(this);
            }
            triggerEventDao = this.triggerEventDao;
        }
        return triggerEventDao;
    }

    @Override
    public final EventDao getEventDao() {
        EventDaoImpl eventDaoImpl;
        if (this.eventDao != null) {
            return this.eventDao;
        }
        synchronized (this) {
            if (this.eventDao == null) {
                this.eventDao = new EventDaoImpl(this);
            }
            eventDaoImpl = this.eventDao;
        }
        return eventDaoImpl;
    }

    @Override
    public final CampaignDao getCampaignDao() {
        CampaignDaoImpl campaignDaoImpl;
        if (this.campaignDao != null) {
            return this.campaignDao;
        }
        synchronized (this) {
            if (this.campaignDao == null) {
                this.campaignDao = new CampaignDaoImpl(this);
            }
            campaignDaoImpl = this.campaignDao;
        }
        return campaignDaoImpl;
    }

    @Override
    public final NotificationDao getNotificationDao() {
        NotificationDao notificationDao;
        if (this.notificationDao != null) {
            return this.notificationDao;
        }
        synchronized (this) {
            if (this.notificationDao == null) {
                // Unlike the other getters, this one builds NotificationDao itself and not a
                // separate implementation class.
                this.notificationDao = new NotificationDao(this);
            }
            notificationDao = this.notificationDao;
        }
        return notificationDao;
    }

    // The open-helper delegate is a separate class, so it reaches RoomDatabase's protected state
    // through these.
    static List getCallbacks(NotifyDatabase_Impl db) {
        return db.mCallbacks;
    }

    static void setDatabase(NotifyDatabase_Impl db, SupportSQLiteDatabase sqlDb) {
        db.mDatabase = sqlDb;
    }

    /**
     * Hands the open connection to RoomDatabase's internal tracker setup, which the delegate
     * cannot call directly.
     */
    static void initInvalidationTracker(NotifyDatabase_Impl db, SupportSQLiteDatabase sqlDb) {
        db.internalInitInvalidationTracker(sqlDb);
    }
}
