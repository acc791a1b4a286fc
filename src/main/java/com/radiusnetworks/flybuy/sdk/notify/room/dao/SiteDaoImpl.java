package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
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
        SupportSQLiteStatement statement = this.database.compileStatement("INSERT OR REPLACE INTO `sites` (`id`,`distanceMeters`,`latitude`,`longitude`,`beaconMinor`) VALUES (?,?,?,?,?)");
        this.database.beginTransaction();
        try {
            for (Site site : sites) {
                statement.bindLong(1, site.getId());
                statement.bindDouble(2, site.getDistance());
                statement.bindString(3, site.getLatitude());
                statement.bindString(4, site.getLongitude());
                if (site.getBeaconMinor() == null) statement.bindNull(5); else statement.bindLong(5, site.getBeaconMinor());
                statement.executeInsert();
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /** The sites of a beacon minor, nearest first, each read by SiteQueryCallable. */
    @Override
    public List<Site> findSitesByBeaconMinor(int beaconMinor) {
        ArrayList<Site> sites = new ArrayList<>();
        this.database.beginTransaction();
        try {
            while (true) {
                RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `sites` WHERE `beaconMinor` = ? ORDER BY `distanceMeters`, `id` LIMIT 1 OFFSET ?", 2);
                roomSQLiteQuery.bindLong(1, beaconMinor);
                roomSQLiteQuery.bindLong(2, sites.size());
                Site site = new SiteQueryCallable(this, roomSQLiteQuery).call();
                if (site == null) return sites;
                sites.add(site);
            }
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Site getSiteById(int siteId) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `sites` WHERE `id` = ?", 1);
        roomSQLiteQuery.bindLong(1, siteId);
        return new SiteQueryCallable(this, roomSQLiteQuery).call();
    }
}
