/*
 * Keeps lastTriggeredAt text per campaign in trigger_events. recordShown writes it in its own
 * transaction, findByCampaignId returns it unparsed, and deleteStaleEvents removes the rows of
 * campaigns outside a given list.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.room.domain.TriggerEvent;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The trigger_events table: when each campaign was last shown. */
public final class TriggerEventDaoImpl implements TriggerEventDao {
    public final RoomDatabase database;

    public TriggerEventDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public List<TriggerEvent> findByCampaignId(int campaignId) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `trigger_events` WHERE `campaignId` = ?", 1);
        roomSQLiteQuery.bindLong(1, campaignId);
        Cursor query = DBUtil.query(this.database, roomSQLiteQuery, false, null);
        try {
            int id = CursorUtil.getColumnIndexOrThrow(query, "campaignId");
            int lastTriggeredAt = CursorUtil.getColumnIndexOrThrow(query, "lastTriggeredAt");
            ArrayList<TriggerEvent> events = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                // lastTriggeredAt is returned as stored text, in the Instant.toString form that
                // recordShown writes.
                events.add(new TriggerEvent(query.getInt(id), query.getString(lastTriggeredAt)));
            }
            return events;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }

    @Override
    public void deleteStaleEvents(List<Integer> campaignIds) {
        // The ids are copied into a new ArrayList before DeleteStaleTriggerEventsCallable runs, so
        // later changes to the caller's list do not reach it.
        new DeleteStaleTriggerEventsCallable(this, new ArrayList<>(campaignIds)).call();
    }

    public void recordShown(int campaignId, Instant time) {
        // OR REPLACE overwrites a conflicting row, so recording a campaign again replaces its time
        // rather than failing.
        SupportSQLiteStatement statement = this.database.compileStatement("INSERT OR REPLACE INTO `trigger_events` (`campaignId`,`lastTriggeredAt`) VALUES (?,?)");
        statement.bindLong(1, campaignId);
        // Instant.toString gives ISO-8601 text in UTC, ending in Z.
        statement.bindString(2, time.toString());
        EventDaoImpl.run(this.database, statement);
    }
}
