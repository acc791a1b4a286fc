/*
 * Stores and reads beacon-region rows in the `beacon_regions` table through Room, and pairs orders
 * with their beacon regions. insertAll, delete and deleteAll each run in their own transaction,
 * using statement adapters built once in the constructor. The reads either return a list straight
 * away or wrap a query in LiveData, which reruns the query when a watched table changes.
 * getOrderAndBeaconRegions reads every `orders` row, loads the beacon regions for all those order
 * ids in one batched IN query keyed by a LongSparseArray, and then attaches each order's list. One
 * shared RoomConverters instance turns UUID, Instant, InputType and PickupConfig values to and
 * from the text held in the columns.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import android.database.Cursor;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.data.common.InputType;
import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo;
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion;
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig;
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters;
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order;
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions;
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;

/**
 * Room DAO for the beacon_regions table. Every method works on the single RoomDatabase passed to
 * the constructor and on the adapters and shared statement built from it there, so none of them
 * works before construction finishes.
 */
@SuppressWarnings("unchecked")
public final class BeaconRegionDao_Impl implements BeaconRegionDao {
  /**
   * The database every statement, cursor and transaction in this class runs against. The
   * constructor's adapters are tied to it as well.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement for insertAll. The adapter reuses its
   * compiled statement across calls instead of preparing the SQL each time.
   */
  private final EntityInsertionAdapter<BeaconRegion> __insertionAdapterOfBeaconRegion;

  /**
   * One converter instance shared by the bind code and every read path. It turns a UUID into text
   * on writes and turns text back into UUID, Instant, InputType and PickupConfig values on reads.
   */
  private final RoomConverters __roomConverters = new RoomConverters();

  /**
   * Builds and binds the DELETE-by-id statement that delete() runs for a single region.
   */
  private final EntityDeletionOrUpdateAdapter<BeaconRegion> __deletionAdapterOfBeaconRegion;

  /**
   * Holds the unconditional DELETE for deleteAll. deleteAll acquires it and releases it on each
   * call so the compiled statement can be reused.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Builds the three statement holders against the given database. They prepare their SQL only
   * when they are first used, so constructing this object runs no queries.
   */
  public BeaconRegionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBeaconRegion = new EntityInsertionAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) writes an id of 0 as NULL, so a region whose id is still 0 is not stored
        // under key 0. OR REPLACE makes a conflicting row be replaced rather than failing the
        // insert.
        return "INSERT OR REPLACE INTO `beacon_regions` (`uuid`,`major`,`minor`,`order_id`,`id`) VALUES (?,?,?,?,nullif(?, 0))";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        // The UUID is stored as text produced by the shared converter. A null string from the
        // converter is bound as SQL NULL in placeholder 1.
        final String _tmp = __roomConverters.uuidToString(value.getUuid());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        // major and minor are nullable Integers. Each is bound as SQL NULL when absent, so a
        // missing value is not stored as 0.
        if (value.getMajor() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, value.getMajor());
        }
        if (value.getMinor() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, value.getMinor());
        }
        // order_id and id are bound with no null handling. Placeholder 5 feeds the nullif(?, 0) in
        // the SQL above, which turns an id of 0 into NULL.
        stmt.bindLong(4, value.getOrderId());
        stmt.bindLong(5, value.getId());
      }
    };
    this.__deletionAdapterOfBeaconRegion = new EntityDeletionOrUpdateAdapter<BeaconRegion>(__db) {
      @Override
      public String createQuery() {
        // Matches on id alone, so the other fields of the region passed in play no part in which
        // row is removed.
        return "DELETE FROM `beacon_regions` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BeaconRegion value) {
        // Only the id is bound. A region whose id matches no row deletes nothing and raises no
        // error.
        stmt.bindLong(1, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so it clears every beacon region for every order.
        return "DELETE FROM beacon_regions";
      }
    };
  }

  @Override
  public void insertAll(final BeaconRegion... regions) {
    // Room's guard against running this blocking call inside a suspending (coroutine) transaction.
    // It throws before any SQL runs.
    __db.assertNotSuspendingTransaction();
    // All the regions from one varargs call go in under one transaction. Either every row is
    // written or, if an insert throws, none of them is. An empty array commits nothing.
    __db.beginTransaction();
    try {
      __insertionAdapterOfBeaconRegion.insert(regions);
      // Marks the transaction for commit. If the insert above throws, this line is skipped and
      // endTransaction in the finally block rolls the transaction back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final BeaconRegion region) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() runs the DELETE for the region's id. The surrounding transaction commits only if
      // it returns without throwing.
      __deletionAdapterOfBeaconRegion.handle(region);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquires the shared DELETE statement before the transaction opens. The outer finally
    // releases it even if beginTransaction or the delete throws, so later calls can reuse it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      __db.beginTransaction();
      try {
        // executeUpdateDelete removes every row in the table. The count it returns is not used.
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
  public List<BeaconRegion> findBeaconRegionsForOrder(final int orderId) {
    // A blocking read that returns a plain list once. Unlike getBeaconRegionsForOrder, it does not
    // watch the table for later changes.
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Binds the order id to the single placeholder. A query statement's placeholders start at
    // index 1, not 0.
    _statement.bindLong(_argIndex, orderId);
    __db.assertNotSuspendingTransaction();
    // Runs with no cursor copy and no cancellation signal. The loop below walks the live cursor
    // directly.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Looks up each column's position once before the loop. If a column is missing from the
      // table, getColumnIndexOrThrow throws at this point instead of failing row by row.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
      final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      // Sizes the list to the row count up front. An order with no regions gives an empty list,
      // not null.
      final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BeaconRegion _item;
        final String _tmp_1;
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getString(_cursorIndexOfUuid);
        }
        final UUID _tmp_2;
        // BeaconRegion needs a non-null UUID. A null from the converter therefore ends the whole
        // read with IllegalStateException instead of skipping that row.
        _tmp_2 = __roomConverters.toUuid(_tmp_1);
        if (_tmp_2 == null) {
          throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
        }
        final Integer _tmpMajor;
        // The isNull checks keep a NULL major or minor as null, because getInt alone could not
        // tell NULL apart from a stored 0.
        if (_cursor.isNull(_cursorIndexOfMajor)) {
          _tmpMajor = null;
        } else {
          _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
        }
        final Integer _tmpMinor;
        if (_cursor.isNull(_cursorIndexOfMinor)) {
          _tmpMinor = null;
        } else {
          _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
        }
        final int _tmpOrderId;
        // order_id is read with no null check and passed straight to the constructor.
        _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
        _item = new BeaconRegion(_tmp_2,_tmpMajor,_tmpMinor,_tmpOrderId);
        // id is not a constructor argument, so it is set afterwards. Without this, every returned
        // region would carry the default id instead of its row id.
        _item.setId(_cursor.getInt(_cursorIndexOfId));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor first and then returns the pooled query statement. Both happen even if
      // the row mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<OrderAndBeaconRegions>> getOrderAndBeaconRegions() {
    // Reads every order. The query statement is acquired once and reused on each LiveData rerun,
    // then released in finalize below.
    final String _sql = "SELECT * FROM orders";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches both beacon_regions and orders, so a change to either table reruns the callable
    // while the LiveData is observed. The true flag has the callable run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions","orders"}, true, new Callable<List<OrderAndBeaconRegions>>() {
      @Override
      public List<OrderAndBeaconRegions> call() throws Exception {
        // Keeps the orders scan and the relation query in one transaction, so the two reads see
        // the same state of both tables.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Resolves every orders column once. The site_ and customer_ columns are flattened
            // fields that are rebuilt below into Site and CustomerInfo objects.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            final int _cursorIndexOfArrivedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "arrivedAt");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final int _cursorIndexOfRedeemedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "redeemedAt");
            final int _cursorIndexOfCustomerState = CursorUtil.getColumnIndexOrThrow(_cursor, "customerState");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfEtaAt = CursorUtil.getColumnIndexOrThrow(_cursor, "etaAt");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
            final int _cursorIndexOfDisplayDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "displayDetail");
            final int _cursorIndexOfPartnerIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifier");
            final int _cursorIndexOfPartnerIdentifierForCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifierForCustomer");
            final int _cursorIndexOfPartnerIdentifierForCrew = CursorUtil.getColumnIndexOrThrow(_cursor, "partnerIdentifierForCrew");
            final int _cursorIndexOfRedemptionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "redemptionCode");
            final int _cursorIndexOfCustomerId = CursorUtil.getColumnIndexOrThrow(_cursor, "customerId");
            final int _cursorIndexOfPickupType = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupType");
            final int _cursorIndexOfCustomerRatingValue = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingValue");
            final int _cursorIndexOfCustomerRatingComments = CursorUtil.getColumnIndexOrThrow(_cursor, "customerRatingComments");
            final int _cursorIndexOfPushToken = CursorUtil.getColumnIndexOrThrow(_cursor, "pushToken");
            final int _cursorIndexOfAlwaysShowVehicleInfoFields = CursorUtil.getColumnIndexOrThrow(_cursor, "alwaysShowVehicleInfoFields");
            final int _cursorIndexOfCustomerNameEditingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "customerNameEditingEnabled");
            final int _cursorIndexOfPickupTypeSelectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupTypeSelectionEnabled");
            final int _cursorIndexOfRequireVehicleInfoIfVisible = CursorUtil.getColumnIndexOrThrow(_cursor, "requireVehicleInfoIfVisible");
            final int _cursorIndexOfCurbsideLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "curbsideLocalizedString");
            final int _cursorIndexOfPickupLocalizedString = CursorUtil.getColumnIndexOrThrow(_cursor, "pickupLocalizedString");
            final int _cursorIndexOfLocationTrackingEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "locationTrackingEnabled");
            final int _cursorIndexOfProjectAccentColor = CursorUtil.getColumnIndexOrThrow(_cursor, "projectAccentColor");
            final int _cursorIndexOfProjectAccentTextColor = CursorUtil.getColumnIndexOrThrow(_cursor, "projectAccentTextColor");
            final int _cursorIndexOfSpotIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifier");
            final int _cursorIndexOfSpotIdentifierEntryEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifierEntryEnabled");
            final int _cursorIndexOfSpotIdentifierInputType = CursorUtil.getColumnIndexOrThrow(_cursor, "spotIdentifierInputType");
            final int _cursorIndexOfWrongSiteDetectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteDetectionEnabled");
            final int _cursorIndexOfDistanceFilteringDisabled = CursorUtil.getColumnIndexOrThrow(_cursor, "distanceFilteringDisabled");
            final int _cursorIndexOfWrongSiteSearchRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteSearchRadius");
            final int _cursorIndexOfWrongSiteId = CursorUtil.getColumnIndexOrThrow(_cursor, "wrongSiteId");
            final int _cursorIndexOfHandoffVehicleLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "handoffVehicleLocation");
            final int _cursorIndexOfEstimatedReadyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "estimatedReadyAt");
            // The two pickup_window columns are later combined into a PickupWindow, or into null
            // when both are empty.
            final int _cursorIndexOfPickupWindowStart = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_start");
            final int _cursorIndexOfPickupWindowEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "pickup_window_end");
            // The site_ columns, the three site_geofence_ columns among them, feed the Site built
            // further down.
            final int _cursorIndexOfSite_id = CursorUtil.getColumnIndexOrThrow(_cursor, "site_id");
            final int _cursorIndexOfSite_name = CursorUtil.getColumnIndexOrThrow(_cursor, "site_name");
            final int _cursorIndexOfSite_phone = CursorUtil.getColumnIndexOrThrow(_cursor, "site_phone");
            final int _cursorIndexOfSite_streetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_streetAddress");
            final int _cursorIndexOfSite_fullAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "site_fullAddress");
            final int _cursorIndexOfSite_locality = CursorUtil.getColumnIndexOrThrow(_cursor, "site_locality");
            final int _cursorIndexOfSite_region = CursorUtil.getColumnIndexOrThrow(_cursor, "site_region");
            final int _cursorIndexOfSite_country = CursorUtil.getColumnIndexOrThrow(_cursor, "site_country");
            final int _cursorIndexOfSite_postalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "site_postalCode");
            final int _cursorIndexOfSite_latitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_latitude");
            final int _cursorIndexOfSite_longitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_longitude");
            final int _cursorIndexOfSite_coverPhotoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_coverPhotoUrl");
            final int _cursorIndexOfSite_iconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "site_iconUrl");
            final int _cursorIndexOfSite_instructions = CursorUtil.getColumnIndexOrThrow(_cursor, "site_instructions");
            final int _cursorIndexOfSite_description = CursorUtil.getColumnIndexOrThrow(_cursor, "site_description");
            final int _cursorIndexOfSite_partnerIdentifier = CursorUtil.getColumnIndexOrThrow(_cursor, "site_partnerIdentifier");
            final int _cursorIndexOfSite_wrongSiteArrivalRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "site_wrongSiteArrivalRadius");
            final int _cursorIndexOfSite_operationalStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "site_operationalStatus");
            final int _cursorIndexOfSite_prearrivalSeconds = CursorUtil.getColumnIndexOrThrow(_cursor, "site_prearrivalSeconds");
            final int _cursorIndexOfSite_pickupConfig = CursorUtil.getColumnIndexOrThrow(_cursor, "site_pickupConfig");
            final int _cursorIndexOfSite_geofence_latitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_latitude");
            final int _cursorIndexOfSite_geofence_longitude = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_longitude");
            final int _cursorIndexOfSite_geofence_radius = CursorUtil.getColumnIndexOrThrow(_cursor, "site_geofence_radius");
            // The customer_ columns feed the CustomerInfo attached to each Order.
            final int _cursorIndexOfCustomer_name = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_name");
            final int _cursorIndexOfCustomer_phone = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_phone");
            final int _cursorIndexOfCustomer_carType = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carType");
            final int _cursorIndexOfCustomer_carColor = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_carColor");
            final int _cursorIndexOfCustomer_licensePlate = CursorUtil.getColumnIndexOrThrow(_cursor, "customer_licensePlate");
            // Maps each order id to the list that will hold its beacon regions. LongSparseArray
            // avoids boxing the long keys.
            final LongSparseArray<ArrayList<BeaconRegion>> _collectionBeaconRegions = new LongSparseArray<ArrayList<BeaconRegion>>();
            // First pass: registers an empty list for every order id. A repeated id reuses the
            // list already there, so every id appears as a key exactly once.
            while(_cursor.moveToNext()) {
              final long _tmpKey = _cursor.getLong(_cursorIndexOfId);
              ArrayList<BeaconRegion> _tmpRelation = _collectionBeaconRegions.get(_tmpKey);
              if (_tmpRelation == null) {
                _tmpRelation = new ArrayList<BeaconRegion>();
                _collectionBeaconRegions.put(_tmpKey, _tmpRelation);
              }
            }
            // Rewinds to before the first row, so the second while loop starts again at row 0
            // rather than finding the cursor exhausted.
            _cursor.moveToPosition(-1);
            // Fills every list in the map from beacon_regions with a single IN query. It must run
            // after the first pass has collected the keys and before the second pass reads the
            // lists.
            __fetchRelationshipbeaconRegionsAscomRadiusnetworksFlybuySdkDataRoomDomainBeaconRegion(_collectionBeaconRegions);
            // Second pass: builds one OrderAndBeaconRegions per orders row, in cursor order.
            final List<OrderAndBeaconRegions> _result = new ArrayList<OrderAndBeaconRegions>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final OrderAndBeaconRegions _item;
              final Order _tmpOrder;
              final int _tmpId;
              // The id is read here as an int for the Order. The relation lookup further down
              // reads the same column with getLong so that it matches the map's long keys.
              _tmpId = _cursor.getInt(_cursorIndexOfId);
              final String _tmpType;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmpType = null;
              } else {
                _tmpType = _cursor.getString(_cursorIndexOfType);
              }
              final Instant _tmpCreatedAt;
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfCreatedAt)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfCreatedAt);
              }
              // createdAt must be present. A null from the converter throws IllegalStateException
              // and fails the whole LiveData emission.
              _tmpCreatedAt = __roomConverters.toInstant(_tmp_1);
              if (_tmpCreatedAt == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.");
              }
              final Instant _tmpArrivedAt;
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfArrivedAt)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfArrivedAt);
              }
              // arrivedAt may be null and is passed to the Order as is, with no check.
              _tmpArrivedAt = __roomConverters.toInstant(_tmp_2);
              final Instant _tmpUpdatedAt;
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfUpdatedAt)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfUpdatedAt);
              }
              // updatedAt is required in the same way as createdAt. A null value throws.
              _tmpUpdatedAt = __roomConverters.toInstant(_tmp_3);
              if (_tmpUpdatedAt == null) {
                throw new IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.");
              }
              final Instant _tmpRedeemedAt;
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfRedeemedAt)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfRedeemedAt);
              }
              // redeemedAt is optional, like arrivedAt.
              _tmpRedeemedAt = __roomConverters.toInstant(_tmp_4);
              final String _tmpCustomerState;
              // customerState and state are read without isNull checks, unlike most of the text
              // columns around them.
              _tmpCustomerState = _cursor.getString(_cursorIndexOfCustomerState);
              final String _tmpState;
              _tmpState = _cursor.getString(_cursorIndexOfState);
              final Instant _tmpEtaAt;
              final String _tmp_5;
              if (_cursor.isNull(_cursorIndexOfEtaAt)) {
                _tmp_5 = null;
              } else {
                _tmp_5 = _cursor.getString(_cursorIndexOfEtaAt);
              }
              // etaAt is optional and passes through as null when the column is empty.
              _tmpEtaAt = __roomConverters.toInstant(_tmp_5);
              final String _tmpDisplayName;
              if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                _tmpDisplayName = null;
              } else {
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
              }
              final String _tmpDisplayDetail;
              if (_cursor.isNull(_cursorIndexOfDisplayDetail)) {
                _tmpDisplayDetail = null;
              } else {
                _tmpDisplayDetail = _cursor.getString(_cursorIndexOfDisplayDetail);
              }
              final String _tmpPartnerIdentifier;
              if (_cursor.isNull(_cursorIndexOfPartnerIdentifier)) {
                _tmpPartnerIdentifier = null;
              } else {
                _tmpPartnerIdentifier = _cursor.getString(_cursorIndexOfPartnerIdentifier);
              }
              final String _tmpPartnerIdentifierForCustomer;
              if (_cursor.isNull(_cursorIndexOfPartnerIdentifierForCustomer)) {
                _tmpPartnerIdentifierForCustomer = null;
              } else {
                _tmpPartnerIdentifierForCustomer = _cursor.getString(_cursorIndexOfPartnerIdentifierForCustomer);
              }
              final String _tmpPartnerIdentifierForCrew;
              if (_cursor.isNull(_cursorIndexOfPartnerIdentifierForCrew)) {
                _tmpPartnerIdentifierForCrew = null;
              } else {
                _tmpPartnerIdentifierForCrew = _cursor.getString(_cursorIndexOfPartnerIdentifierForCrew);
              }
              final String _tmpRedemptionCode;
              if (_cursor.isNull(_cursorIndexOfRedemptionCode)) {
                _tmpRedemptionCode = null;
              } else {
                _tmpRedemptionCode = _cursor.getString(_cursorIndexOfRedemptionCode);
              }
              final String _tmpCustomerId;
              if (_cursor.isNull(_cursorIndexOfCustomerId)) {
                _tmpCustomerId = null;
              } else {
                _tmpCustomerId = _cursor.getString(_cursorIndexOfCustomerId);
              }
              final String _tmpPickupType;
              if (_cursor.isNull(_cursorIndexOfPickupType)) {
                _tmpPickupType = null;
              } else {
                _tmpPickupType = _cursor.getString(_cursorIndexOfPickupType);
              }
              final Integer _tmpCustomerRatingValue;
              if (_cursor.isNull(_cursorIndexOfCustomerRatingValue)) {
                _tmpCustomerRatingValue = null;
              } else {
                // customerRatingValue is an Integer that stays null for a NULL column, rather than
                // collapsing to 0.
                _tmpCustomerRatingValue = _cursor.getInt(_cursorIndexOfCustomerRatingValue);
              }
              final String _tmpCustomerRatingComments;
              if (_cursor.isNull(_cursorIndexOfCustomerRatingComments)) {
                _tmpCustomerRatingComments = null;
              } else {
                _tmpCustomerRatingComments = _cursor.getString(_cursorIndexOfCustomerRatingComments);
              }
              final String _tmpPushToken;
              if (_cursor.isNull(_cursorIndexOfPushToken)) {
                _tmpPushToken = null;
              } else {
                _tmpPushToken = _cursor.getString(_cursorIndexOfPushToken);
              }
              final boolean _tmpAlwaysShowVehicleInfoFields;
              final int _tmp_6;
              _tmp_6 = _cursor.getInt(_cursorIndexOfAlwaysShowVehicleInfoFields);
              // Booleans are stored as integers, and any non-zero value reads as true. For
              // example, a stored 1 or 2 gives true and a stored 0 gives false. The other flag
              // columns below follow the same rule.
              _tmpAlwaysShowVehicleInfoFields = _tmp_6 != 0;
              final boolean _tmpCustomerNameEditingEnabled;
              final int _tmp_7;
              _tmp_7 = _cursor.getInt(_cursorIndexOfCustomerNameEditingEnabled);
              _tmpCustomerNameEditingEnabled = _tmp_7 != 0;
              final boolean _tmpPickupTypeSelectionEnabled;
              final int _tmp_8;
              _tmp_8 = _cursor.getInt(_cursorIndexOfPickupTypeSelectionEnabled);
              _tmpPickupTypeSelectionEnabled = _tmp_8 != 0;
              final boolean _tmpRequireVehicleInfoIfVisible;
              final int _tmp_9;
              _tmp_9 = _cursor.getInt(_cursorIndexOfRequireVehicleInfoIfVisible);
              _tmpRequireVehicleInfoIfVisible = _tmp_9 != 0;
              final String _tmpCurbsideLocalizedString;
              if (_cursor.isNull(_cursorIndexOfCurbsideLocalizedString)) {
                _tmpCurbsideLocalizedString = null;
              } else {
                _tmpCurbsideLocalizedString = _cursor.getString(_cursorIndexOfCurbsideLocalizedString);
              }
              final String _tmpPickupLocalizedString;
              if (_cursor.isNull(_cursorIndexOfPickupLocalizedString)) {
                _tmpPickupLocalizedString = null;
              } else {
                _tmpPickupLocalizedString = _cursor.getString(_cursorIndexOfPickupLocalizedString);
              }
              final boolean _tmpLocationTrackingEnabled;
              final int _tmp_10;
              _tmp_10 = _cursor.getInt(_cursorIndexOfLocationTrackingEnabled);
              _tmpLocationTrackingEnabled = _tmp_10 != 0;
              final String _tmpProjectAccentColor;
              if (_cursor.isNull(_cursorIndexOfProjectAccentColor)) {
                _tmpProjectAccentColor = null;
              } else {
                _tmpProjectAccentColor = _cursor.getString(_cursorIndexOfProjectAccentColor);
              }
              final String _tmpProjectAccentTextColor;
              if (_cursor.isNull(_cursorIndexOfProjectAccentTextColor)) {
                _tmpProjectAccentTextColor = null;
              } else {
                _tmpProjectAccentTextColor = _cursor.getString(_cursorIndexOfProjectAccentTextColor);
              }
              final String _tmpSpotIdentifier;
              if (_cursor.isNull(_cursorIndexOfSpotIdentifier)) {
                _tmpSpotIdentifier = null;
              } else {
                _tmpSpotIdentifier = _cursor.getString(_cursorIndexOfSpotIdentifier);
              }
              final boolean _tmpSpotIdentifierEntryEnabled;
              final int _tmp_11;
              _tmp_11 = _cursor.getInt(_cursorIndexOfSpotIdentifierEntryEnabled);
              _tmpSpotIdentifierEntryEnabled = _tmp_11 != 0;
              final InputType _tmpSpotIdentifierInputType;
              final String _tmp_12;
              _tmp_12 = _cursor.getString(_cursorIndexOfSpotIdentifierInputType);
              // The stored text is converted to InputType by the shared converter, with no null
              // check or default applied here.
              _tmpSpotIdentifierInputType = __roomConverters.toInputType(_tmp_12);
              final boolean _tmpWrongSiteDetectionEnabled;
              final int _tmp_13;
              _tmp_13 = _cursor.getInt(_cursorIndexOfWrongSiteDetectionEnabled);
              _tmpWrongSiteDetectionEnabled = _tmp_13 != 0;
              final boolean _tmpDistanceFilteringDisabled;
              final int _tmp_14;
              _tmp_14 = _cursor.getInt(_cursorIndexOfDistanceFilteringDisabled);
              _tmpDistanceFilteringDisabled = _tmp_14 != 0;
              final double _tmpWrongSiteSearchRadius;
              // wrongSiteSearchRadius is a primitive double read with no isNull check.
              _tmpWrongSiteSearchRadius = _cursor.getDouble(_cursorIndexOfWrongSiteSearchRadius);
              final Integer _tmpWrongSiteId;
              if (_cursor.isNull(_cursorIndexOfWrongSiteId)) {
                _tmpWrongSiteId = null;
              } else {
                // wrongSiteId is a nullable Integer, kept null when the column is NULL.
                _tmpWrongSiteId = _cursor.getInt(_cursorIndexOfWrongSiteId);
              }
              final String _tmpHandoffVehicleLocation;
              if (_cursor.isNull(_cursorIndexOfHandoffVehicleLocation)) {
                _tmpHandoffVehicleLocation = null;
              } else {
                _tmpHandoffVehicleLocation = _cursor.getString(_cursorIndexOfHandoffVehicleLocation);
              }
              final Instant _tmpEstimatedReadyAt;
              final String _tmp_15;
              if (_cursor.isNull(_cursorIndexOfEstimatedReadyAt)) {
                _tmp_15 = null;
              } else {
                _tmp_15 = _cursor.getString(_cursorIndexOfEstimatedReadyAt);
              }
              // estimatedReadyAt is optional and converted like etaAt.
              _tmpEstimatedReadyAt = __roomConverters.toInstant(_tmp_15);
              final PickupWindow _tmpPickupWindow;
              // The window is null only when both columns are NULL. If just one is set, the NULL
              // half fails its required check below. For example, a start with a NULL end throws
              // at the end check.
              if (_cursor.isNull(_cursorIndexOfPickupWindowStart) && _cursor.isNull(_cursorIndexOfPickupWindowEnd)) {
                _tmpPickupWindow = null;
              } else {
                final Instant _tmpStart;
                final String _tmp_16;
                if (_cursor.isNull(_cursorIndexOfPickupWindowStart)) {
                  _tmp_16 = null;
                } else {
                  _tmp_16 = _cursor.getString(_cursorIndexOfPickupWindowStart);
                }
                _tmpStart = __roomConverters.toInstant(_tmp_16);
                // Once the window exists, both ends are required, so a null start throws rather
                // than building a half-empty PickupWindow.
                if (_tmpStart == null) {
                  throw new IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.");
                }
                final Instant _tmpEnd;
                final String _tmp_17;
                if (_cursor.isNull(_cursorIndexOfPickupWindowEnd)) {
                  _tmp_17 = null;
                } else {
                  _tmp_17 = _cursor.getString(_cursorIndexOfPickupWindowEnd);
                }
                _tmpEnd = __roomConverters.toInstant(_tmp_17);
                if (_tmpEnd == null) {
                  throw new IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.");
                }
                // Both ends have passed their null checks at this point, so the window always has
                // a start and an end.
                _tmpPickupWindow = new PickupWindow(_tmpStart,_tmpEnd);
              }
              final int _tmpSite_id;
              // site_id is read as a plain int, so every order row carries a Site object even if
              // its other site fields are NULL.
              _tmpSite_id = _cursor.getInt(_cursorIndexOfSite_id);
              final String _tmpSite_name;
              if (_cursor.isNull(_cursorIndexOfSite_name)) {
                _tmpSite_name = null;
              } else {
                _tmpSite_name = _cursor.getString(_cursorIndexOfSite_name);
              }
              final String _tmpSite_phone;
              if (_cursor.isNull(_cursorIndexOfSite_phone)) {
                _tmpSite_phone = null;
              } else {
                _tmpSite_phone = _cursor.getString(_cursorIndexOfSite_phone);
              }
              final String _tmpSite_streetAddress;
              if (_cursor.isNull(_cursorIndexOfSite_streetAddress)) {
                _tmpSite_streetAddress = null;
              } else {
                _tmpSite_streetAddress = _cursor.getString(_cursorIndexOfSite_streetAddress);
              }
              final String _tmpSite_fullAddress;
              if (_cursor.isNull(_cursorIndexOfSite_fullAddress)) {
                _tmpSite_fullAddress = null;
              } else {
                _tmpSite_fullAddress = _cursor.getString(_cursorIndexOfSite_fullAddress);
              }
              final String _tmpSite_locality;
              if (_cursor.isNull(_cursorIndexOfSite_locality)) {
                _tmpSite_locality = null;
              } else {
                _tmpSite_locality = _cursor.getString(_cursorIndexOfSite_locality);
              }
              final String _tmpSite_region;
              if (_cursor.isNull(_cursorIndexOfSite_region)) {
                _tmpSite_region = null;
              } else {
                _tmpSite_region = _cursor.getString(_cursorIndexOfSite_region);
              }
              final String _tmpSite_country;
              if (_cursor.isNull(_cursorIndexOfSite_country)) {
                _tmpSite_country = null;
              } else {
                _tmpSite_country = _cursor.getString(_cursorIndexOfSite_country);
              }
              final String _tmpSite_postalCode;
              if (_cursor.isNull(_cursorIndexOfSite_postalCode)) {
                _tmpSite_postalCode = null;
              } else {
                _tmpSite_postalCode = _cursor.getString(_cursorIndexOfSite_postalCode);
              }
              // site_latitude and site_longitude are read as text, not numbers. They are separate
              // from the numeric geofence coordinates below.
              final String _tmpSite_latitude;
              if (_cursor.isNull(_cursorIndexOfSite_latitude)) {
                _tmpSite_latitude = null;
              } else {
                _tmpSite_latitude = _cursor.getString(_cursorIndexOfSite_latitude);
              }
              final String _tmpSite_longitude;
              if (_cursor.isNull(_cursorIndexOfSite_longitude)) {
                _tmpSite_longitude = null;
              } else {
                _tmpSite_longitude = _cursor.getString(_cursorIndexOfSite_longitude);
              }
              final String _tmpSite_coverPhotoUrl;
              if (_cursor.isNull(_cursorIndexOfSite_coverPhotoUrl)) {
                _tmpSite_coverPhotoUrl = null;
              } else {
                _tmpSite_coverPhotoUrl = _cursor.getString(_cursorIndexOfSite_coverPhotoUrl);
              }
              final String _tmpSite_iconUrl;
              if (_cursor.isNull(_cursorIndexOfSite_iconUrl)) {
                _tmpSite_iconUrl = null;
              } else {
                _tmpSite_iconUrl = _cursor.getString(_cursorIndexOfSite_iconUrl);
              }
              final String _tmpSite_instructions;
              if (_cursor.isNull(_cursorIndexOfSite_instructions)) {
                _tmpSite_instructions = null;
              } else {
                _tmpSite_instructions = _cursor.getString(_cursorIndexOfSite_instructions);
              }
              final String _tmpSite_description;
              if (_cursor.isNull(_cursorIndexOfSite_description)) {
                _tmpSite_description = null;
              } else {
                _tmpSite_description = _cursor.getString(_cursorIndexOfSite_description);
              }
              final String _tmpSite_partnerIdentifier;
              if (_cursor.isNull(_cursorIndexOfSite_partnerIdentifier)) {
                _tmpSite_partnerIdentifier = null;
              } else {
                _tmpSite_partnerIdentifier = _cursor.getString(_cursorIndexOfSite_partnerIdentifier);
              }
              final double _tmpSite_wrongSiteArrivalRadius;
              // The arrival radius, operational status and prearrival seconds are read without
              // isNull checks.
              _tmpSite_wrongSiteArrivalRadius = _cursor.getDouble(_cursorIndexOfSite_wrongSiteArrivalRadius);
              final String _tmpSite_operationalStatus;
              _tmpSite_operationalStatus = _cursor.getString(_cursorIndexOfSite_operationalStatus);
              final int _tmpSite_prearrivalSeconds;
              _tmpSite_prearrivalSeconds = _cursor.getInt(_cursorIndexOfSite_prearrivalSeconds);
              final PickupConfig _tmpSite_pickupConfig;
              final String _tmp_18;
              _tmp_18 = _cursor.getString(_cursorIndexOfSite_pickupConfig);
              // PickupConfig is rebuilt from the stored text by the shared converter.
              _tmpSite_pickupConfig = __roomConverters.toPickupConfig(_tmp_18);
              final CircularRegion _tmpSite_geofence;
              // The geofence is null only when all three of its columns are NULL. If any one of
              // them is set, a CircularRegion is built.
              if (_cursor.isNull(_cursorIndexOfSite_geofence_latitude) && _cursor.isNull(_cursorIndexOfSite_geofence_longitude) && _cursor.isNull(_cursorIndexOfSite_geofence_radius)) {
                _tmpSite_geofence = null;
              } else {
                final double _tmp_19;
                // In that case the three values are read without per-column null checks, so a
                // partly filled geofence still yields a region.
                _tmp_19 = _cursor.getDouble(_cursorIndexOfSite_geofence_latitude);
                final double _tmp_20;
                _tmp_20 = _cursor.getDouble(_cursorIndexOfSite_geofence_longitude);
                final float _tmp_21;
                // The radius is read as a float, while latitude and longitude are doubles.
                _tmp_21 = _cursor.getFloat(_cursorIndexOfSite_geofence_radius);
                _tmpSite_geofence = new CircularRegion(_tmp_19,_tmp_20,_tmp_21);
              }
              final Site _tmpSite;
              // The arguments follow the Site constructor's order, not the column order. geofence
              // sits between partnerIdentifier and wrongSiteArrivalRadius.
              _tmpSite = new Site(_tmpSite_id,_tmpSite_name,_tmpSite_phone,_tmpSite_streetAddress,_tmpSite_fullAddress,_tmpSite_locality,_tmpSite_region,_tmpSite_country,_tmpSite_postalCode,_tmpSite_latitude,_tmpSite_longitude,_tmpSite_coverPhotoUrl,_tmpSite_iconUrl,_tmpSite_instructions,_tmpSite_description,_tmpSite_partnerIdentifier,_tmpSite_geofence,_tmpSite_wrongSiteArrivalRadius,_tmpSite_operationalStatus,_tmpSite_prearrivalSeconds,_tmpSite_pickupConfig);
              final CustomerInfo _tmpCustomer;
              final String _tmpName;
              // Of the customer fields only phone is null-checked. Name, car type, car colour and
              // licence plate are read straight from the cursor.
              _tmpName = _cursor.getString(_cursorIndexOfCustomer_name);
              final String _tmpPhone;
              if (_cursor.isNull(_cursorIndexOfCustomer_phone)) {
                _tmpPhone = null;
              } else {
                _tmpPhone = _cursor.getString(_cursorIndexOfCustomer_phone);
              }
              final String _tmpCarType;
              _tmpCarType = _cursor.getString(_cursorIndexOfCustomer_carType);
              final String _tmpCarColor;
              _tmpCarColor = _cursor.getString(_cursorIndexOfCustomer_carColor);
              final String _tmpLicensePlate;
              _tmpLicensePlate = _cursor.getString(_cursorIndexOfCustomer_licensePlate);
              _tmpCustomer = new CustomerInfo(_tmpName,_tmpPhone,_tmpCarType,_tmpCarColor,_tmpLicensePlate);
              // Assembles the Order from every value gathered above, including the nested
              // PickupWindow, Site and CustomerInfo.
              _tmpOrder = new Order(_tmpId,_tmpType,_tmpCreatedAt,_tmpArrivedAt,_tmpUpdatedAt,_tmpRedeemedAt,_tmpCustomerState,_tmpState,_tmpEtaAt,_tmpDisplayName,_tmpDisplayDetail,_tmpPartnerIdentifier,_tmpPartnerIdentifierForCustomer,_tmpPartnerIdentifierForCrew,_tmpRedemptionCode,_tmpCustomerId,_tmpPickupWindow,_tmpPickupType,_tmpSite,_tmpCustomer,_tmpCustomerRatingValue,_tmpCustomerRatingComments,_tmpPushToken,_tmpAlwaysShowVehicleInfoFields,_tmpCustomerNameEditingEnabled,_tmpPickupTypeSelectionEnabled,_tmpRequireVehicleInfoIfVisible,_tmpCurbsideLocalizedString,_tmpPickupLocalizedString,_tmpLocationTrackingEnabled,_tmpProjectAccentColor,_tmpProjectAccentTextColor,_tmpSpotIdentifier,_tmpSpotIdentifierEntryEnabled,_tmpSpotIdentifierInputType,_tmpWrongSiteDetectionEnabled,_tmpDistanceFilteringDisabled,_tmpWrongSiteSearchRadius,_tmpWrongSiteId,_tmpHandoffVehicleLocation,_tmpEstimatedReadyAt);
              // Every id was added as a key in the first pass, so this lookup finds a list for
              // every row. The list is empty when the order has no beacon regions.
              final ArrayList<BeaconRegion> _tmpBeaconRegions = _collectionBeaconRegions.get(_cursor.getLong(_cursorIndexOfId));
              _item = new OrderAndBeaconRegions();
              // order is set as a field, while the regions go through a setter.
              _item.order = _tmpOrder;
              _item.setBeaconRegions(_tmpBeaconRegions);
              _result.add(_item);
            }
            // Commits only after every row has mapped. An exception above skips this line, so the
            // transaction ends without success and the emission fails.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closes the cursor before the outer finally ends the transaction.
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      @Override
      public void finalize() {
        // Returns the pooled query statement once this callable is garbage-collected, because the
        // statement is reused across reruns until then.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BeaconRegion>> getAll() {
    // Reads every beacon region for every order. Unlike findBeaconRegionsForOrder, the result is
    // observable.
    final String _sql = "SELECT * FROM beacon_regions";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only beacon_regions. The false flag means the callable runs without a surrounding
    // transaction, since it reads one table.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        // Each rerun runs the same query statement again, so this callable must not release it.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmp_1;
            // The same UUID rule as in findBeaconRegionsForOrder applies: a null converter result
            // throws and fails the emission.
            _tmp_1 = __roomConverters.toUuid(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final Integer _tmpMajor;
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmpMajor = null;
            } else {
              _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmpMinor;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmpMinor = null;
            } else {
              _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmpOrderId;
            _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
            _item = new BeaconRegion(_tmp_1,_tmpMajor,_tmpMinor,_tmpOrderId);
            // The row id is applied after construction, as in the other read paths.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          // Returns a new list on each rerun. An empty table gives an empty list.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Releases the pooled query statement when the callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<List<BeaconRegion>> getBeaconRegionsForOrder(final int orderId) {
    // The same query as findBeaconRegionsForOrder, but wrapped in LiveData.
    final String _sql = "SELECT * FROM beacon_regions WHERE order_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The order id is bound once, when the LiveData is created. Every later rerun filters on that
    // same id, so a different order needs a new call.
    _statement.bindLong(_argIndex, orderId);
    // Reruns on any beacon_regions change, including changes to other orders' rows. The result
    // then simply comes back unchanged for this order.
    return __db.getInvalidationTracker().createLiveData(new String[]{"beacon_regions"}, false, new Callable<List<BeaconRegion>>() {
      @Override
      public List<BeaconRegion> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfMajor = CursorUtil.getColumnIndexOrThrow(_cursor, "major");
          final int _cursorIndexOfMinor = CursorUtil.getColumnIndexOrThrow(_cursor, "minor");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final List<BeaconRegion> _result = new ArrayList<BeaconRegion>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final BeaconRegion _item;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUuid)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUuid);
            }
            final UUID _tmp_1;
            _tmp_1 = __roomConverters.toUuid(_tmp);
            if (_tmp_1 == null) {
              throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
            }
            final Integer _tmpMajor;
            if (_cursor.isNull(_cursorIndexOfMajor)) {
              _tmpMajor = null;
            } else {
              _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
            }
            final Integer _tmpMinor;
            if (_cursor.isNull(_cursorIndexOfMinor)) {
              _tmpMinor = null;
            } else {
              _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
            }
            final int _tmpOrderId;
            _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
            _item = new BeaconRegion(_tmp_1,_tmpMajor,_tmpMinor,_tmpOrderId);
            // Sets the id after construction, matching the other readers.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        // Releases the statement that every rerun has shared.
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list, so Room has no converter type to supply here. The RoomConverters used
   * above is created directly in this class.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Fills the lists already in the map with the beacon regions whose order_id equals each key. It
   * adds no keys, and callers read the results back out of the same map.
   */
  private void __fetchRelationshipbeaconRegionsAscomRadiusnetworksFlybuySdkDataRoomDomainBeaconRegion(
      final LongSparseArray<ArrayList<BeaconRegion>> _map) {
    // An empty map would build an invalid "IN ()" clause, so it returns at once and leaves nothing
    // to fill.
    if (_map.isEmpty()) {
      return;
    }
    // More keys than Room's bind-parameter limit cannot go into one IN list. RelationUtil splits
    // the map into smaller maps, runs this method on each, and merges the results back into the
    // original.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, true, (map) -> {
        __fetchRelationshipbeaconRegionsAscomRadiusnetworksFlybuySdkDataRoomDomainBeaconRegion(map);
        return Unit.INSTANCE;
      });
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Lists the columns explicitly so their positions are fixed. The hard-coded indexes below
    // depend on this order.
    _stringBuilder.append("SELECT `uuid`,`major`,`minor`,`order_id`,`id` FROM `beacon_regions` WHERE `order_id` IN (");
    final int _inputSize = _map.size();
    // Appends one placeholder per key. For example, three order ids give "IN (?,?,?)".
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One bound argument per key, since the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Binds the keys in the map's key order, starting at argument index 1 and moving up by one per
    // key.
    for (int i = 0; i < _map.size(); i++) {
      final long _item = _map.keyAt(i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Opens no transaction of its own. Called from getOrderAndBeaconRegions, it runs inside that
    // method's transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If order_id is somehow not in the result, it returns and leaves every list empty instead
      // of throwing.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "order_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // The positions match the SELECT list: uuid=0, major=1, minor=2, order_id=3, id=4.
      final int _cursorIndexOfUuid = 0;
      final int _cursorIndexOfMajor = 1;
      final int _cursorIndexOfMinor = 2;
      final int _cursorIndexOfOrderId = 3;
      final int _cursorIndexOfId = 4;
      while(_cursor.moveToNext()) {
        final long _tmpKey;
        _tmpKey = _cursor.getLong(_itemKeyIndex);
        // Looks up the list for this row's order. A row whose key has no list is skipped by the
        // null check.
        final ArrayList<BeaconRegion> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final BeaconRegion _item_1;
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfUuid)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfUuid);
          }
          final UUID _tmp_1;
          _tmp_1 = __roomConverters.toUuid(_tmp);
          // A region with a null UUID fails the whole fetch, and so the caller's LiveData
          // emission.
          if (_tmp_1 == null) {
            throw new IllegalStateException("Expected NON-NULL 'java.util.UUID', but it was NULL.");
          }
          final Integer _tmpMajor;
          if (_cursor.isNull(_cursorIndexOfMajor)) {
            _tmpMajor = null;
          } else {
            _tmpMajor = _cursor.getInt(_cursorIndexOfMajor);
          }
          final Integer _tmpMinor;
          if (_cursor.isNull(_cursorIndexOfMinor)) {
            _tmpMinor = null;
          } else {
            _tmpMinor = _cursor.getInt(_cursorIndexOfMinor);
          }
          final int _tmpOrderId;
          _tmpOrderId = _cursor.getInt(_cursorIndexOfOrderId);
          _item_1 = new BeaconRegion(_tmp_1,_tmpMajor,_tmpMinor,_tmpOrderId);
          // Sets the row id, which the constructor does not take.
          _item_1.setId(_cursor.getInt(_cursorIndexOfId));
          // Adds the region to its order's list. The query has no ORDER BY, so the order of
          // regions within a list follows whatever order SQLite returns.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      // Closes the cursor on every exit path, including the early return when order_id is missing.
      _cursor.close();
    }
  }
}
