/*
 * Stores sites in the sites table with hand-written SQL over a RoomDatabase. It offers a batch
 * insert in one transaction, a delete through EventDaoImpl.run, and lookups by beacon minor or by
 * id. Coordinates are kept as text and distance as a real number.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site;

import java.util.ArrayList;
import java.util.List;

public final class SiteDaoImpl implements SiteDao {
    public final RoomDatabase database;

    public SiteDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void deleteAll() {
        EventDaoImpl.run(this.database, this.database.compileStatement("DELETE FROM `sites`"));
    }

    @Override
    public void insert(Site... sites) {
        // Bind positions 1 to 5 follow this column list. The statement is compiled once and
        // rebound for each site, and an exception rolls back the whole batch.
        SupportSQLiteStatement statement = this.database.compileStatement("INSERT OR REPLACE INTO `sites` (`id`,`distanceMeters`,`latitude`,`longitude`,`beaconMinor`) VALUES (?,?,?,?,?)");
        this.database.beginTransaction();
        try {
            for (Site site : sites) {
                statement.bindLong(1, site.getId());
                // The float distance is widened to double for SQLite and read back with getFloat.
                statement.bindDouble(2, site.getDistance());
                statement.bindString(3, site.getLatitude());
                statement.bindString(4, site.getLongitude());
                // A site without a beacon minor stores NULL, which never equals the bound value in
                // findSitesByBeaconMinor.
                if (site.getBeaconMinor() == null) statement.bindNull(5); else statement.bindLong(5, site.getBeaconMinor());
                statement.executeInsert();
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List<Site> findSitesByBeaconMinor(int beaconMinor) {
        // Several sites can share a minor, and ascending distanceMeters puts the nearest first.
        // For example, sites at 120 m and 40 m come back as 40, then 120.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `sites` WHERE `beaconMinor` = ? ORDER BY `distanceMeters`", 1);
        roomSQLiteQuery.bindLong(1, beaconMinor);
        Cursor query = DBUtil.query(this.database, roomSQLiteQuery, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(query, "id");
            int distance = CursorUtil.getColumnIndexOrThrow(query, "distanceMeters");
            int latitude = CursorUtil.getColumnIndexOrThrow(query, "latitude");
            int longitude = CursorUtil.getColumnIndexOrThrow(query, "longitude");
            int minor = CursorUtil.getColumnIndexOrThrow(query, "beaconMinor");
            ArrayList<Site> sites = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                sites.add(new Site(query.getInt(id), query.getFloat(distance), query.getString(latitude),
                        query.getString(longitude), query.isNull(minor) ? null : Integer.valueOf(query.getInt(minor))));
            }
            return sites;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }

    @Override
    public Site getSiteById(int siteId) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `sites` WHERE `id` = ?", 1);
        roomSQLiteQuery.bindLong(1, siteId);
        // The single-row read is delegated to SiteQueryCallable, given this DAO and the bound
        // query.
        return new SiteQueryCallable(this, roomSQLiteQuery).call();
    }
}
