/*
 * Runs a prepared Room query for sites and maps the first result row to a Site, returning null
 * when the cursor is empty. Any further rows are ignored. The cursor and the query are both let go
 * in the finally block, so a single instance supports only one call.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site;

import java.util.concurrent.Callable;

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
            // Each lookup throws if the result set lacks that column, so the query must select all
            // five columns.
            int id = CursorUtil.getColumnIndexOrThrow(query, "id");
            int distance = CursorUtil.getColumnIndexOrThrow(query, "distanceMeters");
            int latitude = CursorUtil.getColumnIndexOrThrow(query, "latitude");
            int longitude = CursorUtil.getColumnIndexOrThrow(query, "longitude");
            int minor = CursorUtil.getColumnIndexOrThrow(query, "beaconMinor");
            Site site = null;
            if (query.moveToFirst()) {
                // A SQL NULL in beaconMinor becomes a null Integer rather than 0, since getInt
                // would return 0 for NULL.
                site = new Site(query.getInt(id), query.getFloat(distance), query.getString(latitude), query.getString(longitude), query.isNull(minor) ? null : Integer.valueOf(query.getInt(minor)));
                return site;
            }
            return site;
        } finally {
            query.close();
            // Releasing returns the query object to Room's pool; calling this callable again
            // afterwards is not supported.
            this.query.release();
        }
    }
}
