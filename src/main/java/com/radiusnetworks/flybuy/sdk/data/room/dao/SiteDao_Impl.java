/*
 * Saves sites to the sites table and reads them back through Room. insertAll and deleteAll each
 * run in their own transaction. all reads the whole table once, and allLiveData runs the same read
 * again each time the invalidation tracker reports a change to sites. Writing and reading both go
 * by position in SITE_COLUMNS: columns and placeholders build the insert's column list and its
 * question marks from that array, bindSite fills the parameters in the same order, and readSite
 * looks up each column by name with an optional prefix. The array, the binder and the reader must
 * therefore change together.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion;
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The sites table, written by hand in the form of Room's generated DAOs. The column helpers are
 * shared with OrderDao_Impl, which stores each order's site in the same columns with the prefix
 * site_.
 */
@SuppressWarnings("unchecked")
public final class SiteDao_Impl implements SiteDao {
  /** Column order of a site: its own columns first, the embedded geofence last. */
  static final String[] SITE_COLUMNS = {"id", "name", "phone", "streetAddress", "fullAddress",
      "locality", "region", "country", "postalCode", "latitude", "longitude", "coverPhotoUrl",
      "iconUrl", "instructions", "description", "partnerIdentifier", "wrongSiteArrivalRadius",
      "operationalStatus", "prearrivalSeconds", "pickupConfig", "geofence_latitude",
      "geofence_longitude", "geofence_radius"};

  private final RoomDatabase __db;

  /**
   * One converter instance for this DAO, passed into bindSite and readSite to turn the pickup
   * config into text and back.
   */
  private final RoomConverters __roomConverters = new RoomConverters();

  private final EntityInsertionAdapter<Site> __insertionAdapterOfSite;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SiteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // INSERT OR REPLACE, with id as the primary key of sites, means a site saved again replaces
    // its earlier row instead of failing.
    this.__insertionAdapterOfSite = new EntityInsertionAdapter<Site>(__db) {
      @Override
      public String createQuery() {
        // With the 23 entries of SITE_COLUMNS this gives `id`,`name`,…,`geofence_radius` and 23
        // question marks, so the column count and the parameter count always match.
        return "INSERT OR REPLACE INTO `sites` (" + columns("") + ") VALUES (" + placeholders(SITE_COLUMNS.length) + ")";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Site value) {
        // SQLite parameters start at 1, so the site binds from index 1.
        bindSite(stmt, 1, value, __roomConverters);
      }
    };
    // The shared statement compiles DELETE FROM sites once and hands it out through acquire and
    // release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM sites";
      }
    };
  }

  /**
   * Quotes each column in backticks with the prefix in front and puts a comma before every column
   * after the first. With prefix site_ the list starts `site_id`,`site_name`.
   */
  static String columns(String prefix) {
    final StringBuilder _builder = new StringBuilder();
    for (String column : SITE_COLUMNS) {
      if (_builder.length() > 0) {
        _builder.append(',');
      }
      _builder.append('`').append(prefix).append(column).append('`');
    }
    return _builder.toString();
  }

  /**
   * Returns count question marks joined by commas, so 3 gives ?,?,?. A count of 0 or less still
   * gives a single ?.
   */
  static String placeholders(int count) {
    final StringBuilder _builder = new StringBuilder("?");
    for (int i = 1; i < count; i++) {
      _builder.append(",?");
    }
    return _builder.toString();
  }

  /**
   * The nullable text columns take SQL NULL for a missing string.
   */
  static void bindString(SupportSQLiteStatement stmt, int index, String value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindString(index, value);
    }
  }

  /**
   * Binds the site's 23 values starting at parameter first: id at first, the 15 nullable strings
   * at first+1 to first+15, radius, status, seconds and pickup config at first+16 to first+19, and
   * the geofence at first+20 to first+22. The offsets follow SITE_COLUMNS, so with first at 1 the
   * geofence radius lands on parameter 23.
   */
  static void bindSite(SupportSQLiteStatement stmt, int first, Site value, RoomConverters converters) {
    stmt.bindLong(first, value.getId());
    final String[] _texts = {value.getName(), value.getPhone(), value.getStreetAddress(),
        value.getFullAddress(), value.getLocality(), value.getRegion(), value.getCountry(),
        value.getPostalCode(), value.getLatitude(), value.getLongitude(), value.getCoverPhotoUrl(),
        value.getIconUrl(), value.getInstructions(), value.getDescription(), value.getPartnerIdentifier()};
    for (int i = 0; i < _texts.length; i++) {
      bindString(stmt, first + 1 + i, _texts[i]);
    }
    stmt.bindDouble(first + 16, value.getWrongSiteArrivalRadius());
    stmt.bindString(first + 17, value.getOperationalStatus());
    stmt.bindLong(first + 18, value.getPrearrivalSeconds());
    stmt.bindString(first + 19, converters.pickupConfigToString(value.getPickupConfig()));
    // A site without a geofence stores NULL in all three geofence columns.
    final CircularRegion _geofence = value.getGeofence();
    if (_geofence == null) {
      stmt.bindNull(first + 20);
      stmt.bindNull(first + 21);
      stmt.bindNull(first + 22);
    } else {
      stmt.bindDouble(first + 20, _geofence.getLatitude());
      stmt.bindDouble(first + 21, _geofence.getLongitude());
      stmt.bindDouble(first + 22, _geofence.getRadius());
    }
  }

  static String readString(Cursor cursor, int index) {
    return cursor.isNull(index) ? null : cursor.getString(index);
  }

  /**
   * Every column is found by prefix plus name, and a missing column throws. _index therefore
   * follows SITE_COLUMNS, so _index[20] to _index[22] are the geofence columns.
   */
  static Site readSite(Cursor cursor, String prefix, RoomConverters converters) {
    final int[] _index = new int[SITE_COLUMNS.length];
    for (int i = 0; i < _index.length; i++) {
      _index[i] = CursorUtil.getColumnIndexOrThrow(cursor, prefix + SITE_COLUMNS[i]);
    }
    final CircularRegion _geofence;
    // The geofence is treated as absent only when all three columns are NULL, which is how
    // bindSite stores a site without one.
    if (cursor.isNull(_index[20]) && cursor.isNull(_index[21]) && cursor.isNull(_index[22])) {
      _geofence = null;
    } else {
      _geofence = new CircularRegion(cursor.getDouble(_index[20]), cursor.getDouble(_index[21]), cursor.getFloat(_index[22]));
    }
    // Site's constructor takes the geofence before wrongSiteArrivalRadius, so the arguments do not
    // follow the column order.
    return new Site(cursor.getInt(_index[0]), readString(cursor, _index[1]), readString(cursor, _index[2]),
        readString(cursor, _index[3]), readString(cursor, _index[4]), readString(cursor, _index[5]),
        readString(cursor, _index[6]), readString(cursor, _index[7]), readString(cursor, _index[8]),
        readString(cursor, _index[9]), readString(cursor, _index[10]), readString(cursor, _index[11]),
        readString(cursor, _index[12]), readString(cursor, _index[13]), readString(cursor, _index[14]),
        readString(cursor, _index[15]), _geofence, cursor.getDouble(_index[16]),
        cursor.getString(_index[17]), cursor.getInt(_index[18]),
        converters.toPickupConfig(cursor.getString(_index[19])));
  }

  /**
   * Reads every row into a list sized by the cursor's row count. The finally closes the cursor
   * even when a row fails to convert.
   */
  private List<Site> __readAll(RoomSQLiteQuery _statement) {
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Site> _result = new ArrayList<Site>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readSite(_cursor, "", __roomConverters));
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public List<Site> all() {
    // The finally releases the statement back to Room's pool after the read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sites", 0);
    __db.assertNotSuspendingTransaction();
    try {
      return __readAll(_statement);
    } finally {
      _statement.release();
    }
  }

  @Override
  public LiveData<List<Site>> allLiveData() {
    // The statement is acquired once and reused by each run of the callable. It is released only
    // when the callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM sites", 0);
    // The LiveData observes the sites table, and false means the read runs outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"sites"}, false, new Callable<List<Site>>() {
      @Override
      public List<Site> call() throws Exception {
        return __readAll(_statement);
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The delete runs in its own transaction, and the outer finally releases the shared statement
    // whether or not the delete succeeds.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void insertAll(final Site... sites) {
    // The whole batch goes into one transaction, so if any insert throws, endTransaction runs
    // without setTransactionSuccessful and none of the batch is kept.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSite.insert(sites);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
