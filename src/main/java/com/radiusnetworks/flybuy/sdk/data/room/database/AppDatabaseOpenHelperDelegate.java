/*
 * Tells Room's open helper how to build and tear down the core database file, and passes open-time
 * events on to the callbacks registered on AppDatabase_Impl. createAllTables also writes the
 * identity hash into Room's master table, dropAllTables tells callbacks about a destructive
 * migration once the tables are gone, and onOpen attaches the connection before any callback runs.
 * Protected database state is reached only through AppDatabase_Impl's static accessors.
 */
package com.radiusnetworks.flybuy.sdk.data.room.database;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.List;

/**
 * Room drives this delegate when the core database file is opened: it creates and drops the
 * tables orders, sites and beacon_regions of schema version 1. The identity hash guards the
 * schema: a file written under another schema fails to open.
 */
public final class AppDatabaseOpenHelperDelegate extends RoomOpenHelper.Delegate {
    /**
     * Must match the value that createAllTables writes into room_master_table. AppDatabase_Impl
     * passes it to the open helper as both the current and the legacy hash, so any schema change
     * needs a new value here.
     */
    static final String IDENTITY_HASH = "4c644814830513e60847ccf108cc63f6";

    public final AppDatabase_Impl database;

    public AppDatabaseOpenHelperDelegate(AppDatabase_Impl database) {
        // 1 is the schema version the open helper compares with the version stored in the file.
        super(1);
        this.database = database;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        // Embeds a whole site under the prefix site_, in the same columns as
        // SiteDao_Impl.SITE_COLUMNS, plus the pickup window as pickup_window_start and
        // pickup_window_end and the customer under the prefix customer_. id is the primary key, so
        // each order has one row.
        db.execSQL("CREATE TABLE IF NOT EXISTS `orders` (`id` INTEGER NOT NULL, `type` TEXT, `createdAt` TEXT NOT NULL, `arrivedAt` TEXT, `updatedAt` TEXT NOT NULL, `redeemedAt` TEXT, `customerState` TEXT NOT NULL, `state` TEXT NOT NULL, `etaAt` TEXT, `displayName` TEXT, `displayDetail` TEXT, `partnerIdentifier` TEXT, `partnerIdentifierForCustomer` TEXT, `partnerIdentifierForCrew` TEXT, `redemptionCode` TEXT, `customerId` TEXT, `pickupType` TEXT, `customerRatingValue` INTEGER, `customerRatingComments` TEXT, `pushToken` TEXT, `alwaysShowVehicleInfoFields` INTEGER NOT NULL, `customerNameEditingEnabled` INTEGER NOT NULL, `pickupTypeSelectionEnabled` INTEGER NOT NULL, `requireVehicleInfoIfVisible` INTEGER NOT NULL, `curbsideLocalizedString` TEXT, `pickupLocalizedString` TEXT, `locationTrackingEnabled` INTEGER NOT NULL, `projectAccentColor` TEXT, `projectAccentTextColor` TEXT, `spotIdentifier` TEXT, `spotIdentifierEntryEnabled` INTEGER NOT NULL, `spotIdentifierInputType` TEXT NOT NULL, `wrongSiteDetectionEnabled` INTEGER NOT NULL, `distanceFilteringDisabled` INTEGER NOT NULL, `wrongSiteSearchRadius` REAL NOT NULL, `wrongSiteId` INTEGER, `handoffVehicleLocation` TEXT, `estimatedReadyAt` TEXT, `pickup_window_start` TEXT, `pickup_window_end` TEXT, `site_id` INTEGER NOT NULL, `site_name` TEXT, `site_phone` TEXT, `site_streetAddress` TEXT, `site_fullAddress` TEXT, `site_locality` TEXT, `site_region` TEXT, `site_country` TEXT, `site_postalCode` TEXT, `site_latitude` TEXT, `site_longitude` TEXT, `site_coverPhotoUrl` TEXT, `site_iconUrl` TEXT, `site_instructions` TEXT, `site_description` TEXT, `site_partnerIdentifier` TEXT, `site_wrongSiteArrivalRadius` REAL NOT NULL, `site_operationalStatus` TEXT NOT NULL, `site_prearrivalSeconds` INTEGER NOT NULL, `site_pickupConfig` TEXT NOT NULL, `site_geofence_latitude` REAL, `site_geofence_longitude` REAL, `site_geofence_radius` REAL, `customer_name` TEXT NOT NULL, `customer_phone` TEXT, `customer_carType` TEXT NOT NULL, `customer_carColor` TEXT NOT NULL, `customer_licensePlate` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // The columns, their order and their nullability must stay in step with
        // SiteDao_Impl.SITE_COLUMNS and bindSite, which writes NULL only into the nullable text
        // and geofence columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS `sites` (`id` INTEGER NOT NULL, `name` TEXT, `phone` TEXT, `streetAddress` TEXT, `fullAddress` TEXT, `locality` TEXT, `region` TEXT, `country` TEXT, `postalCode` TEXT, `latitude` TEXT, `longitude` TEXT, `coverPhotoUrl` TEXT, `iconUrl` TEXT, `instructions` TEXT, `description` TEXT, `partnerIdentifier` TEXT, `wrongSiteArrivalRadius` REAL NOT NULL, `operationalStatus` TEXT NOT NULL, `prearrivalSeconds` INTEGER NOT NULL, `pickupConfig` TEXT NOT NULL, `geofence_latitude` REAL, `geofence_longitude` REAL, `geofence_radius` REAL, PRIMARY KEY(`id`))");
        // Only this table has an autoincrement key. order_id ties a region to an order without a
        // declared foreign key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `beacon_regions` (`uuid` TEXT NOT NULL, `major` INTEGER, `minor` INTEGER, `order_id` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The row id 42 is fixed, so INSERT OR REPLACE keeps a single row that holds the hash
        // later opens are checked against.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `orders`");
        db.execSQL("DROP TABLE IF EXISTS `sites`");
        db.execSQL("DROP TABLE IF EXISTS `beacon_regions`");
        // Callbacks run after the drop, so they see the empty schema. The null check covers a
        // database with no callback list.
        List<? extends RoomDatabase.Callback> list = AppDatabase_Impl.getCallbacks(database);
        if (list != null) {
            for (RoomDatabase.Callback callback : list) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        // Runs for a new file, after the tables exist, so registered callbacks can work on the
        // fresh schema.
        List<? extends RoomDatabase.Callback> list = AppDatabase_Impl.getCallbacks(database);
        if (list != null) {
            for (RoomDatabase.Callback callback : list) {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        // The connection is attached and invalidation tracking set up before callbacks run.
        AppDatabase_Impl.setDatabase(database, db);
        // The tracker watches the tables listed in AppDatabase_Impl.createInvalidationTracker.
        // SiteDao_Impl.allLiveData reads again through it.
        AppDatabase_Impl.initInvalidationTracker(database, db);
        List<? extends RoomDatabase.Callback> list = AppDatabase_Impl.getCallbacks(database);
        if (list != null) {
            for (RoomDatabase.Callback callback : list) {
                callback.onOpen(db);
            }
        }
    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes full-text-search sync triggers before a migration. createAllTables defines no
        // such tables here.
        DBUtil.dropFtsSyncTriggers(db);
    }

    /**
     * Left empty because this schema defines no triggers or views to rebuild after a migration.
     */
    @Override
    public final void onPostMigrate(SupportSQLiteDatabase db) {
    }
}
