/*
 * Upgrades the notify database schema from version 4 to 5. It drops areas_of_interest with all its
 * rows, then rebuilds campaigns and sites by the same copy, drop and rename steps, so each table
 * ends up with exactly the column list written here. A post-migration hook runs last.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration4To5 extends Migration {
    public final Migration4To5PostHook postMigrationHook = new Migration4To5PostHook();

    public Migration4To5() {
        super(4, 5);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // There is no IF EXISTS, so this statement fails if the table is absent.
        db.execSQL("DROP TABLE `areas_of_interest`");
        // Any column of the old campaigns table not named in this list is lost in the copy. The
        // regionType default of 'geofence' is kept on the new table.
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_campaigns` (`id` INTEGER NOT NULL, `startDay` TEXT NOT NULL, `endDay` TEXT NOT NULL, `repeatability` TEXT NOT NULL, `geofenceRadiusMeters` INTEGER, `content` TEXT NOT NULL, `deferOnPickup` INTEGER NOT NULL, `isDeferred` INTEGER NOT NULL, `regionType` TEXT NOT NULL DEFAULT 'geofence', `beaconUUID` TEXT, `beaconMajor` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("INSERT INTO `_new_campaigns` (`id`,`startDay`,`endDay`,`repeatability`,`geofenceRadiusMeters`,`content`,`deferOnPickup`,`isDeferred`,`regionType`,`beaconUUID`,`beaconMajor`) SELECT `id`,`startDay`,`endDay`,`repeatability`,`geofenceRadiusMeters`,`content`,`deferOnPickup`,`isDeferred`,`regionType`,`beaconUUID`,`beaconMajor` FROM `campaigns`");
        db.execSQL("DROP TABLE `campaigns`");
        db.execSQL("ALTER TABLE `_new_campaigns` RENAME TO `campaigns`");
        // The same rebuild as campaigns: only these five columns survive, with id as the primary
        // key.
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_sites` (`id` INTEGER NOT NULL, `distanceMeters` REAL NOT NULL, `latitude` TEXT NOT NULL, `longitude` TEXT NOT NULL, `beaconMinor` INTEGER, PRIMARY KEY(`id`))");
        db.execSQL("INSERT INTO `_new_sites` (`id`,`distanceMeters`,`latitude`,`longitude`,`beaconMinor`) SELECT `id`,`distanceMeters`,`latitude`,`longitude`,`beaconMinor` FROM `sites`");
        db.execSQL("DROP TABLE `sites`");
        db.execSQL("ALTER TABLE `_new_sites` RENAME TO `sites`");
        // Runs after both tables are rebuilt.
        this.postMigrationHook.onPostMigrate(db);
    }
}
