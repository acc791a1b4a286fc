/*
 * Deletes every trigger_events row whose campaignId is not in a given id list, run as a Callable
 * against the DAO's database. It builds a NOT IN clause with one placeholder per id, binds the ids
 * in list order, then runs the delete inside a transaction that commits only if the statement
 * returns normally.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao;

import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteStaleTriggerEventsCallable implements Callable<Unit> {
    public final List campaignIds;
    public final TriggerEventDaoImpl triggerEventDao;

    public DeleteStaleTriggerEventsCallable(TriggerEventDaoImpl triggerEventDao, ArrayList campaignIds) {
        this.triggerEventDao = triggerEventDao;
        this.campaignIds = campaignIds;
    }

    @Override
    public final Unit call() {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("DELETE FROM trigger_events WHERE campaignId NOT IN ( ");
        // One placeholder is written per id, so three ids give "?,?,?" and bind positions 1 to 3.
        StringUtil.appendPlaceholders(sql, this.campaignIds.size());
        sql.append(" )");
        SupportSQLiteStatement statement = this.triggerEventDao.database.compileStatement(sql.toString());
        int i = 1;
        Iterator<Integer> iterator = this.campaignIds.iterator();
        while (iterator.hasNext()) {
            // The list is raw, so each element is cast to Integer here; any other element type
            // throws ClassCastException before the delete runs.
            statement.bindLong(i, iterator.next().intValue());
            i++;
        }
        this.triggerEventDao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.triggerEventDao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            // Reaching this without setTransactionSuccessful, for example when the delete throws,
            // rolls the transaction back.
            this.triggerEventDao.database.endTransaction();
        }
    }
}
