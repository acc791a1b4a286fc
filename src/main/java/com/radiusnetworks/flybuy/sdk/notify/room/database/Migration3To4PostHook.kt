/*
 * Runs after the automatic schema migration and fills in campaign data with SQL that must run in
 * this order: region types and beacon majors are set first, then beacon campaigns get notification
 * rows, then geofence campaigns get one row per site.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database

import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase

class Migration3To4PostHook : AutoMigrationSpec {
    override fun onPostMigrate(db: SupportSQLiteDatabase) {
        super.onPostMigrate(db)

        db.execSQL(
            "UPDATE campaigns " +
             " SET regionType = 'beacon' " +
             " WHERE targetingType in ('beacon_site', 'beacon_area_of_interest');"
        )
        // Copies beaconMajor from the area of interest each campaign points to; campaigns with no
        // matching area keep their current value.
        db.execSQL(
            "UPDATE campaigns " +
             "  SET beaconMajor = a.beaconMajor " +
             " FROM areas_of_interest as a " +
             " WHERE campaigns.interestAreaId = a.id;"
        )
        // Beacon campaigns get orderedIndex values 1, 2, 3 and so on with a NULL siteId; ordering
        // by a constant leaves which campaign gets which number unspecified.
        db.execSQL(
            "INSERT INTO notifications (orderedIndex, campaignId, siteId) " +
              " SELECT row_number() over (ORDER BY (SELECT NULL)), " +
                "   c.id, NULL " +
               " FROM campaigns as c " +
              " WHERE c.regionType = 'beacon';"
        )
        // Geofence rows continue numbering after the highest orderedIndex already present, one row
        // per campaign and site pair; e.g. with 2 beacon rows, 2 geofence campaigns and 3 sites,
        // indexes 3 to 8 are added.
        db.execSQL(
            "INSERT INTO notifications (orderedIndex, campaignId, siteId) " +
             " SELECT ( SELECT MAX(orderedIndex) FROM notifications) + " +
                "row_number() over (ORDER BY (SELECT NULL)), " +
                "   c.id, s.id " +
              " FROM campaigns as c CROSS JOIN sites as s " +
             " WHERE c.regionType = 'geofence';"
        )
    }
}
