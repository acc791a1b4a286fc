package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site;

import java.util.concurrent.Callable;

/**
 * Runs a single-row query against the sites table and maps the first row to a Site, or returns
 * null when the query yields no rows.
 */
public final class SiteQueryCallable implements Callable<Site> {
    public final SiteDaoImpl siteDao;
    public final RoomSQLiteQuery query;

    public SiteQueryCallable(SiteDaoImpl siteDao, RoomSQLiteQuery roomSQLiteQuery) {
        this.siteDao = siteDao;
        this.query = roomSQLiteQuery;
    }

    @Override
    public final Site call() {
        Cursor query = DBUtil.query(this.siteDao.database, this.query, false, null);
        try {
            // Column lookups throw if the query does not project these names, so the SQL and these
            // names must stay in step.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "distanceMeters");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "latitude");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "longitude");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "beaconMinor");
            Site site = null;
            if (query.moveToFirst()) {
                // beaconMinor is nullable, so isNull is checked first; getInt alone would turn a
                // NULL into 0.
                site = new Site(query.getInt(columnIndexOrThrow), query.getFloat(columnIndexOrThrow2), query.getString(columnIndexOrThrow3), query.getString(columnIndexOrThrow4), query.isNull(columnIndexOrThrow5) ? null : Integer.valueOf(query.getInt(columnIndexOrThrow5)));
                return site;
            }
            return site;
        } finally {
            query.close();
            this.query.release();
        }
    }
}
