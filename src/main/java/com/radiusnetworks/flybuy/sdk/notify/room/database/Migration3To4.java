/*
 * Upgrades the notify database schema from version 3 to 4. It adds beacon region columns to
 * campaigns, creates the notifications table, and rebuilds trigger_events so that the old id
 * column becomes the campaignId primary key. A post-migration hook runs last, on the upgraded
 * schema.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

public final class Migration3To4 extends Migration {
    public final Migration3To4PostHook postMigrationHook = new Migration3To4PostHook();

    public Migration3To4() {
        super(3, 4);
    }

    @Override
    public void migrate(SupportSQLiteDatabase db) {
        // ALTER TABLE ADD COLUMN with NOT NULL needs a default, so every existing campaign row
        // gets regionType 'geofence'.
        db.execSQL("ALTER TABLE `campaigns` ADD COLUMN `regionType` TEXT NOT NULL DEFAULT 'geofence'");
        db.execSQL("ALTER TABLE `campaigns` ADD COLUMN `beaconUUID` TEXT DEFAULT NULL");
        db.execSQL("ALTER TABLE `campaigns` ADD COLUMN `beaconMajor` INTEGER DEFAULT NULL");
        db.execSQL("CREATE TABLE IF NOT EXISTS `notifications` (`orderedIndex` INTEGER NOT NULL, `campaignId` INTEGER NOT NULL, `siteId` INTEGER, PRIMARY KEY(`orderedIndex`))");
        // SQLite cannot rename or re-key a column in place, so the table is copied into a new one,
        // the old one dropped, and the copy renamed.
        db.execSQL("CREATE TABLE IF NOT EXISTS `_new_trigger_events` (`campaignId` INTEGER NOT NULL, `lastTriggeredAt` TEXT NOT NULL, PRIMARY KEY(`campaignId`))");
        db.execSQL("INSERT INTO `_new_trigger_events` (`campaignId`,`lastTriggeredAt`) SELECT `id`,`lastTriggeredAt` FROM `trigger_events`");
        db.execSQL("DROP TABLE `trigger_events`");
        db.execSQL("ALTER TABLE `_new_trigger_events` RENAME TO `trigger_events`");
        // The hook runs only after every statement above has succeeded.
        this.postMigrationHook.onPostMigrate(db);
    }
}
