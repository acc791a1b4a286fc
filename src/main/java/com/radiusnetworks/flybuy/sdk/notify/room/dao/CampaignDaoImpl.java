/*
 * Stores campaigns in the campaigns table with hand-written SQL over a RoomDatabase. Writes run in
 * transactions, and reads share one cursor-mapping helper. Fields are converted on the way in and
 * out: enums by their names, content as JSON through NotifyConverters, booleans as 0 or 1, the
 * beacon UUID as text, and absent numbers as SQL NULL. deleteAll reuses EventDaoImpl.run, so it
 * runs in its own transaction.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType;
import com.radiusnetworks.flybuy.api.model.NotifyRepeatability;
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class CampaignDaoImpl implements CampaignDao {
    public final RoomDatabase database;

    public CampaignDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public List<Campaign> retrieveAll() {
        // No arguments are bound, so the acquired query holds zero slots; query releases it
        // afterwards.
        return query(RoomSQLiteQuery.acquire("SELECT * FROM `campaigns`", 0));
    }

    @Override
    public void deleteAll() {
        EventDaoImpl.run(this.database, this.database.compileStatement("DELETE FROM `campaigns`"));
    }

    @Override
    public void insert(Campaign... campaigns) {
        // Compiled once and rebound for each campaign. Bind positions 1 to 11 follow this column
        // list in order, so adding a column means changing both the list and the binds.
        SupportSQLiteStatement statement = this.database.compileStatement("INSERT OR REPLACE INTO `campaigns` (`id`,`startDay`,`endDay`,`repeatability`,`geofenceRadiusMeters`,`content`,`deferOnPickup`,`isDeferred`,`regionType`,`beaconUUID`,`beaconMajor`) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
        this.database.beginTransaction();
        // Ending the transaction without setTransactionSuccessful rolls it back, so an exception
        // on any campaign leaves none of the batch written.
        try {
            for (Campaign campaign : campaigns) {
                statement.bindLong(1, campaign.getId());
                statement.bindString(2, campaign.getStartDay());
                statement.bindString(3, campaign.getEndDay());
                // Enums are stored by name. Renaming a constant makes rows that are already stored
                // fail valueOf when they are read.
                statement.bindString(4, campaign.getRepeatability().name());
                if (campaign.getGeofenceRadiusMeters() == null) statement.bindNull(5); else statement.bindLong(5, campaign.getGeofenceRadiusMeters());
                statement.bindString(6, NotifyConverters.toJson(campaign.getContent()));
                statement.bindLong(7, campaign.getDeferOnPickup() ? 1 : 0);
                // Booleans are written as 1 or 0, and the read side treats any non-zero value as
                // true.
                statement.bindLong(8, campaign.isDeferred() ? 1 : 0);
                statement.bindString(9, campaign.getRegionType().name());
                if (campaign.getBeaconUUID() == null) statement.bindNull(10); else statement.bindString(10, campaign.getBeaconUUID().toString());
                if (campaign.getBeaconMajor() == null) statement.bindNull(11); else statement.bindLong(11, campaign.getBeaconMajor());
                statement.executeInsert();
            }
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public Campaign findById(int campaignId) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `campaigns` WHERE `id` = ?", 1);
        roomSQLiteQuery.bindLong(1, campaignId);
        List<Campaign> campaigns = query(roomSQLiteQuery);
        // Returns the first matching row, or null when no campaign has this id.
        return campaigns.isEmpty() ? null : campaigns.get(0);
    }

    /**
     * Maps every row of the query to a Campaign. It closes the cursor and releases the query even
     * when a conversion throws.
     */
    private List<Campaign> query(RoomSQLiteQuery roomSQLiteQuery) {
        Cursor query = DBUtil.query(this.database, roomSQLiteQuery, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws here instead of reading the wrong field.
            int id = CursorUtil.getColumnIndexOrThrow(query, "id");
            int startDay = CursorUtil.getColumnIndexOrThrow(query, "startDay");
            int endDay = CursorUtil.getColumnIndexOrThrow(query, "endDay");
            int repeatability = CursorUtil.getColumnIndexOrThrow(query, "repeatability");
            int radius = CursorUtil.getColumnIndexOrThrow(query, "geofenceRadiusMeters");
            int content = CursorUtil.getColumnIndexOrThrow(query, "content");
            int deferOnPickup = CursorUtil.getColumnIndexOrThrow(query, "deferOnPickup");
            int isDeferred = CursorUtil.getColumnIndexOrThrow(query, "isDeferred");
            int regionType = CursorUtil.getColumnIndexOrThrow(query, "regionType");
            int beaconUUID = CursorUtil.getColumnIndexOrThrow(query, "beaconUUID");
            int beaconMajor = CursorUtil.getColumnIndexOrThrow(query, "beaconMajor");
            ArrayList<Campaign> campaigns = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // Nullable columns are checked with isNull first, because getInt cannot express
                // NULL. A stored radius of NULL comes back as null, and a stored 50 comes back as
                // 50.
                campaigns.add(new Campaign(query.getInt(id), query.getString(startDay), query.getString(endDay),
                        NotifyRepeatability.valueOf(query.getString(repeatability)),
                        query.isNull(radius) ? null : Integer.valueOf(query.getInt(radius)),
                        NotifyConverters.toContent(query.getString(content)),
                        query.getInt(deferOnPickup) != 0, query.getInt(isDeferred) != 0,
                        NotifyCampaignRegionType.valueOf(query.getString(regionType)),
                        query.isNull(beaconUUID) ? null : UUID.fromString(query.getString(beaconUUID)),
                        query.isNull(beaconMajor) ? null : Integer.valueOf(query.getInt(beaconMajor))));
            }
            return campaigns;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }
}
