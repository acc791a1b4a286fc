/*
 * Builds, drops, opens and checks the SQLite schema of the notification store through Room's
 * open-helper hooks. Room calls createAllTables on a new file and dropAllTables on a destructive
 * migration. It calls onPreMigrate and onPostMigrate around migrations, onValidateSchema to
 * compare the live tables with the expected layout, and onOpen once the file is usable. The
 * NotifyDatabase_Impl held in database is shared by the hooks that relay to registered callbacks,
 * and onOpen also hands it the open db. The table shapes written in createAllTables and those
 * expected in onValidateSchema must stay in step, column by column.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class NotifyDatabaseOpenHelperDelegate extends RoomOpenHelper.Delegate {
    /**
     * Owner reached only through static helpers on NotifyDatabase_Impl, for its callback list, its
     * open-database slot and its invalidation tracker; set once in the constructor.
     */
    public final NotifyDatabase_Impl database;

    public NotifyDatabaseOpenHelperDelegate(NotifyDatabase_Impl database) {
        // The 5 goes to the base Delegate as the schema version that the tables below describe.
        super(5);
        this.database = database;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase db) {
        // IF NOT EXISTS turns each statement into a no-op for a table that is already present, so
        // a rerun does not fail. notifications is keyed by orderedIndex, and siteId is its only
        // nullable column.
        db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`orderedIndex` INTEGER NOT NULL, `campaignId` INTEGER NOT NULL, `siteId` INTEGER, PRIMARY KEY(`orderedIndex`))");
        // Rows inserted without regionType get 'geofence'. geofenceRadiusMeters, beaconUUID and
        // beaconMajor are the only columns here that may hold NULL.
        db.execSQL("CREATE TABLE IF NOT EXISTS `campaigns` (`id` INTEGER NOT NULL, `startDay` TEXT NOT NULL, `endDay` TEXT NOT NULL, `repeatability` TEXT NOT NULL, `geofenceRadiusMeters` INTEGER, `content` TEXT NOT NULL, `deferOnPickup` INTEGER NOT NULL, `isDeferred` INTEGER NOT NULL, `regionType` TEXT NOT NULL DEFAULT 'geofence', `beaconUUID` TEXT, `beaconMajor` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `sites` (`id` INTEGER NOT NULL, `distanceMeters` REAL NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL, `beaconMinor` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `events` (`guid` TEXT NOT NULL, `name` TEXT NOT NULL, `occurredAt` TEXT NOT NULL, `campaignId` INTEGER NOT NULL, `params` TEXT NOT NULL, PRIMARY KEY(`guid`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `trigger_events` (`campaignId` INTEGER NOT NULL, `lastTriggeredAt` TEXT NOT NULL, PRIMARY KEY(`campaignId`))");
        // room_master_table stores the schema identity hash that Room reads back on later opens.
        // INSERT OR REPLACE keeps one row under key 42 and overwrites any earlier hash instead of
        // failing on the duplicate key.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '04b562dd6cf24c85087c508c8446276b')");
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase db) {
        // None of these tables declares a foreign key, so the drop order cannot make a statement
        // fail.
        db.execSQL("DROP TABLE IF EXISTS `notifications`");
        db.execSQL("DROP TABLE IF EXISTS `campaigns`");
        db.execSQL("DROP TABLE IF EXISTS `sites`");
        db.execSQL("DROP TABLE IF EXISTS `events`");
        db.execSQL("DROP TABLE IF EXISTS `trigger_events`");
        // Callbacks hear of the destructive migration only after all five tables are gone. A null
        // list skips the loop.
        List list = NotifyDatabase_Impl.getCallbacks(database);
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((RoomDatabase.Callback) iterator.next()).onDestructiveMigration(db);
            }
        }

    }

    @Override
    public final void onCreate(SupportSQLiteDatabase db) {
        // Only relays creation to the registered callbacks, in list order; the tables themselves
        // come from createAllTables.
        List list = NotifyDatabase_Impl.getCallbacks(database);
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((RoomDatabase.Callback) iterator.next()).onCreate(db);
            }
        }

    }

    @Override
    public final void onOpen(SupportSQLiteDatabase db) {
        // The open db is stored and the invalidation tracker set up before any callback runs, so
        // each onOpen callback sees a database already wired into its owner.
        NotifyDatabase_Impl.setDatabase(database, db);
        NotifyDatabase_Impl.initInvalidationTracker(database, db);
        List list = NotifyDatabase_Impl.getCallbacks(database);
        if (list != null) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ((RoomDatabase.Callback) iterator.next()).onOpen(db);
            }
        }

    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Drops the FTS sync triggers before migration steps run. No table here is full-text, so
        // the call finds nothing of its own to remove.
        DBUtil.dropFtsSyncTriggers(db);
    }

    /**
     * Nothing to restore after a migration, since onPreMigrate removes no trigger that this schema
     * recreates.
     */
    @Override
    public final void onPostMigrate(SupportSQLiteDatabase db) {
    }

    /**
     * Checks the five tables in creation order and returns a failure for the first one whose
     * read-back TableInfo differs from the expected one. Later tables are not checked after a
     * mismatch, and success is reported only when all five match.
     */
    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap notificationColumns = new HashMap(3);
        // Column arguments are name, SQL type, notNull, primary-key position, default and origin.
        // Position 1 marks the first (here the only) key column, and 0 marks a column outside the
        // key.
        notificationColumns.put("orderedIndex", new TableInfo.Column("orderedIndex", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        notificationColumns.put("campaignId", new TableInfo.Column("campaignId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        notificationColumns.put("siteId", new TableInfo.Column("siteId", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The two empty sets say the table should have no foreign keys and no indices, matching
        // the DDL, which declares neither.
        TableInfo expectedNotifications = new TableInfo("notifications", notificationColumns, new HashSet(0), new HashSet(0));
        TableInfo readNotifications = TableInfo.read(db, "notifications");
        // A table that does not exist reads back with no columns, so it fails here just like a
        // column that differs.
        if (!expectedNotifications.equals(readNotifications)) {
            String expectedText = String.valueOf(expectedNotifications);
            String foundText = String.valueOf(readNotifications);
            // The numeric term plus both text lengths only sizes the builder's first buffer; the
            // builder grows if the label is longer.
            StringBuilder message = (new StringBuilder(41 + expectedText.length() + foundText.length()))
                    .append("notifications(com.radiusnetworks.flybuy.sdk.notify.room.domain.Notification).\n Expected:\n").append(expectedText).append("\n Found:\n").append(foundText);
            return new RoomOpenHelper.ValidationResult(false, message.toString());
        } else {
            // The map is sized to the table's column count, 11 for campaigns, and the put calls
            // below add exactly those 11.
            HashMap campaignColumns = new HashMap(11);
            campaignColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("startDay", new TableInfo.Column("startDay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("endDay", new TableInfo.Column("endDay", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("repeatability", new TableInfo.Column("repeatability", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("geofenceRadiusMeters", new TableInfo.Column("geofenceRadiusMeters", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("deferOnPickup", new TableInfo.Column("deferOnPickup", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("isDeferred", new TableInfo.Column("isDeferred", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            // The default is given with its SQL quotes, 'geofence', because it is compared with
            // the DEFAULT text as SQLite reports it for the column.
            campaignColumns.put("regionType", new TableInfo.Column("regionType", "TEXT", true, 0, "'geofence'", TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("beaconUUID", new TableInfo.Column("beaconUUID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            campaignColumns.put("beaconMajor", new TableInfo.Column("beaconMajor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            TableInfo expectedCampaigns = new TableInfo("campaigns", campaignColumns, new HashSet(0), new HashSet(0));
            TableInfo readCampaigns = TableInfo.read(db, "campaigns");
            if (!expectedCampaigns.equals(readCampaigns)) {
                String expectedText = String.valueOf(expectedCampaigns);
                String foundText = String.valueOf(readCampaigns);
                StringBuilder message = (new StringBuilder(41 + expectedText.length() + foundText.length())).append("campaigns(com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign).\n Expected:\n").append(expectedText).append("\n Found:\n").append(foundText);
                return new RoomOpenHelper.ValidationResult(false, message.toString());
            } else {
                HashMap siteColumns = new HashMap(5);
                siteColumns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                siteColumns.put("distanceMeters", new TableInfo.Column("distanceMeters", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                siteColumns.put("latitude", new TableInfo.Column("latitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                siteColumns.put("longitude", new TableInfo.Column("longitude", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                siteColumns.put("beaconMinor", new TableInfo.Column("beaconMinor", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                TableInfo expectedSites = new TableInfo("sites", siteColumns, new HashSet(0), new HashSet(0));
                TableInfo readSites = TableInfo.read(db, "sites");
                if (!expectedSites.equals(readSites)) {
                    String expectedText = String.valueOf(expectedSites);
                    String foundText = String.valueOf(readSites);
                    StringBuilder message = (new StringBuilder(37 + expectedText.length() + foundText.length())).append("sites(com.radiusnetworks.flybuy.sdk.notify.room.domain.Site).\n Expected:\n").append(expectedText).append("\n Found:\n").append(foundText);
                    return new RoomOpenHelper.ValidationResult(false, message.toString());
                } else {
                    HashMap eventColumns = new HashMap(5);
                    eventColumns.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                    eventColumns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                    eventColumns.put("occurredAt", new TableInfo.Column("occurredAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                    eventColumns.put("campaignId", new TableInfo.Column("campaignId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                    eventColumns.put("params", new TableInfo.Column("params", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                    TableInfo expectedEvents = new TableInfo("events", eventColumns, new HashSet(0), new HashSet(0));
                    TableInfo readEvents = TableInfo.read(db, "events");
                    if (!expectedEvents.equals(readEvents)) {

                        String expectedText = String.valueOf(expectedEvents);
                        String foundText = String.valueOf(readEvents);
                        StringBuilder message = (new StringBuilder(39 + expectedText.length() + foundText.length())).append("events(com.radiusnetworks.flybuy.sdk.notify.room.domain.Event).\n Expected:\n").append(expectedText).append("\n Found:\n").append(foundText);
                        return new RoomOpenHelper.ValidationResult(false, message.toString());
                    } else {
                        HashMap triggerEventColumns = new HashMap(2);
                        triggerEventColumns.put("campaignId", new TableInfo.Column("campaignId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                        triggerEventColumns.put("lastTriggeredAt", new TableInfo.Column("lastTriggeredAt", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                        TableInfo expectedTriggerEvents = new TableInfo("trigger_events", triggerEventColumns, new HashSet(0), new HashSet(0));
                        TableInfo readTriggerEvents = TableInfo.read(db, "trigger_events");
                        if (!expectedTriggerEvents.equals(readTriggerEvents)) {

                            String expectedText = String.valueOf(expectedTriggerEvents);
                            String foundText = String.valueOf(readTriggerEvents);
                            StringBuilder message = (new StringBuilder(65 + expectedText.length() + foundText.length())).append("trigger_events(com.radiusnetworks.flybuy.sdk.notify.room.domain.TriggerEvent).\n Expected:\n").append(expectedText).append("\n Found:\n").append(foundText);
                            return new RoomOpenHelper.ValidationResult(false, message.toString());
                        } else {
                            // Reached only when all five tables matched, so no message is needed.
                            return new RoomOpenHelper.ValidationResult(true, null);
                        }
                    }
                }
            }
        }
    }
}
