/*
 * Keeps two tables with hand-written SQL over a RoomDatabase: events holds analytics events, and
 * notifications ties an ordered index to a campaign and an optional site. Every write runs in a
 * transaction; single statements go through the static run helper, which CampaignDaoImpl,
 * SiteDaoImpl and TriggerEventDaoImpl also use. Events keep their type by name, their time as
 * OffsetDateTime text and their params as JSON through NotifyConverters, and reads undo each
 * conversion.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.notify.model.EventType;
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event;
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Notification;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

public final class EventDaoImpl implements EventDao {
    public final RoomDatabase database;

    public EventDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    @Override
    public void insert(Event event) {
        // INSERT OR REPLACE overwrites any conflicting row, so inserting an event whose key is
        // already stored replaces it rather than failing.
        SupportSQLiteStatement statement = this.database.compileStatement("INSERT OR REPLACE INTO `events` (`guid`,`name`,`occurredAt`,`campaignId`,`params`) VALUES (?,?,?,?,?)");
        statement.bindString(1, event.getGuid());
        statement.bindString(2, event.getName().name());
        // Written with OffsetDateTime.toString so that OffsetDateTime.parse in getEvents can read
        // it back.
        statement.bindString(3, event.getOccurredAt().toString());
        statement.bindLong(4, event.getCampaignId());
        statement.bindString(5, NotifyConverters.toJson(event.getParams()));
        run(this.database, statement);
    }

    @Override
    public List<Event> getEvents() {
        // Rows come back in the text order of occurredAt as stored.
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `events` ORDER BY `occurredAt`", 0);
        Cursor query = DBUtil.query(this.database, roomSQLiteQuery, false, null);
        try {
            int guid = CursorUtil.getColumnIndexOrThrow(query, "guid");
            int name = CursorUtil.getColumnIndexOrThrow(query, "name");
            int occurredAt = CursorUtil.getColumnIndexOrThrow(query, "occurredAt");
            int campaignId = CursorUtil.getColumnIndexOrThrow(query, "campaignId");
            int params = CursorUtil.getColumnIndexOrThrow(query, "params");
            ArrayList<Event> events = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                events.add(new Event(query.getString(guid), EventType.valueOf(query.getString(name)),
                        OffsetDateTime.parse(query.getString(occurredAt)), query.getInt(campaignId),
                        NotifyConverters.toParams(query.getString(params))));
            }
            return events;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }

    @Override
    public void deleteEvent(String guid) {
        // Deleting a guid that is not stored changes nothing and does not fail.
        SupportSQLiteStatement statement = this.database.compileStatement("DELETE FROM `events` WHERE `guid` = ?");
        statement.bindString(1, guid);
        run(this.database, statement);
    }

    @Override
    public void deleteAllNotifications() {
        run(this.database, this.database.compileStatement("DELETE FROM `notifications`"));
    }

    @Override
    public List<Long> insertNotifications(Notification... notifications) {
        // For orderedIndex 0 and 1 with 1 already stored, the returned ids are the new row's id
        // followed by -1.
        return insertAll("INSERT OR IGNORE", notifications);
    }

    @Override
    public void insertRemaining(Notification... notifications) {
        // OR REPLACE drops the conflicting row before inserting, so the newest notification for an
        // orderedIndex wins.
        insertAll("INSERT OR REPLACE", notifications);
    }

    /**
     * Not part of EventDao. Returns notifications sorted by orderedIndex, with siteId null where
     * the column is NULL.
     */
    public List<Notification> getAllNotifications() {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM `notifications` ORDER BY `orderedIndex`", 0);
        Cursor query = DBUtil.query(this.database, roomSQLiteQuery, false, null);
        try {
            int orderedIndex = CursorUtil.getColumnIndexOrThrow(query, "orderedIndex");
            int campaignId = CursorUtil.getColumnIndexOrThrow(query, "campaignId");
            int siteId = CursorUtil.getColumnIndexOrThrow(query, "siteId");
            ArrayList<Notification> notifications = new ArrayList<>(query.getCount());
            while (query.moveToNext()) {
                notifications.add(new Notification(query.getInt(orderedIndex), query.getInt(campaignId),
                        query.isNull(siteId) ? null : Integer.valueOf(query.getInt(siteId))));
            }
            return notifications;
        } finally {
            query.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Shared by both notification inserts: verb picks the conflict rule, and one transaction wraps
     * the batch, so a failure writes none of it. The ids list follows input order, with one entry
     * per notification.
     */
    private List<Long> insertAll(String verb, Notification[] notifications) {
        SupportSQLiteStatement statement = this.database.compileStatement(verb + " INTO `notifications` (`orderedIndex`,`campaignId`,`siteId`) VALUES (?,?,?)");
        ArrayList<Long> ids = new ArrayList<>(notifications.length);
        this.database.beginTransaction();
        try {
            for (Notification notification : notifications) {
                statement.bindLong(1, notification.getOrderedIndex());
                statement.bindLong(2, notification.getCampaignId());
                if (notification.getSiteId() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, notification.getSiteId());
                }
                ids.add(statement.executeInsert());
            }
            this.database.setTransactionSuccessful();
            return ids;
        } finally {
            this.database.endTransaction();
        }
    }

    /** Runs one insert, update or delete in its own transaction. */
    static void run(RoomDatabase database, SupportSQLiteStatement statement) {
        // endTransaction commits only if setTransactionSuccessful was reached, so a statement that
        // throws is rolled back.
        database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
