/*
 * Stores each open order as one flat row, with its pickup window, site and customer spread across
 * prefixed columns. The constructor builds two statements over the database: an insertion adapter,
 * whose SQL and bind positions are counted by hand from the column arrays and SiteDao_Impl's site
 * helpers, and a shared DELETE. replaceAll runs the delete and then the inserts inside one
 * transaction.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.radiusnetworks.flybuy.sdk.data.customer.CustomerInfo;
import com.radiusnetworks.flybuy.sdk.data.room.RoomConverters;
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order;
import com.radiusnetworks.flybuy.sdk.data.room.domain.PickupWindow;

/**
 * The orders table, written by hand in the form of Room's generated DAOs. Columns: the order's own,
 * then the pickup window (pickup_window_), the site (site_) and the customer (customer_), the
 * order BeaconRegionDao_Impl reads them in.
 */
@SuppressWarnings("unchecked")
public final class OrderDao_Impl implements OrderDao {
  /**
   * These are the order's own 40 columns. createQuery lists them in this order and bind fills
   * positions 1 to 40 by hand, so adding or moving a name needs the matching bind index change.
   */
  static final String[] ORDER_COLUMNS = {"id", "type", "createdAt", "arrivedAt", "updatedAt",
      "redeemedAt", "customerState", "state", "etaAt", "displayName", "displayDetail",
      "partnerIdentifier", "partnerIdentifierForCustomer", "partnerIdentifierForCrew",
      "redemptionCode", "customerId", "pickupType", "customerRatingValue", "customerRatingComments",
      "pushToken", "alwaysShowVehicleInfoFields", "customerNameEditingEnabled",
      "pickupTypeSelectionEnabled", "requireVehicleInfoIfVisible", "curbsideLocalizedString",
      "pickupLocalizedString", "locationTrackingEnabled", "projectAccentColor",
      "projectAccentTextColor", "spotIdentifier", "spotIdentifierEntryEnabled",
      "spotIdentifierInputType", "wrongSiteDetectionEnabled", "distanceFilteringDisabled",
      "wrongSiteSearchRadius", "wrongSiteId", "handoffVehicleLocation", "estimatedReadyAt",
      "pickup_window_start", "pickup_window_end"};

  /**
   * The customer's five columns come last; bind fills them from _customerColumn to _customerColumn
   * + 4 in this order.
   */
  static final String[] CUSTOMER_COLUMNS = {"customer_name", "customer_phone", "customer_carType",
      "customer_carColor", "customer_licensePlate"};

  private final RoomDatabase __db;

  private final RoomConverters __roomConverters = new RoomConverters();

  private final EntityInsertionAdapter<Order> __insertionAdapterOfOrder;

  /**
   * This DELETE statement is reused; replaceAll acquires it and releases it when done.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public OrderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfOrder = new EntityInsertionAdapter<Order>(__db) {
      @Override
      public String createQuery() {
        // Each order column gets a trailing comma and each customer column a leading one. The site
        // list from SiteDao_Impl.columns sits between them, so it must begin and end without a
        // comma.
        final StringBuilder _columns = new StringBuilder();
        for (String column : ORDER_COLUMNS) {
          _columns.append('`').append(column).append("`,");
        }
        _columns.append(SiteDao_Impl.columns("site_"));
        for (String column : CUSTOMER_COLUMNS) {
          _columns.append(",`").append(column).append('`');
        }
        // There is one placeholder per column: 40 + site columns + 5. For example, that is 65 with
        // 20 site columns. A count that differs from the column list makes SQLite reject the
        // statement.
        final int _count = ORDER_COLUMNS.length + SiteDao_Impl.SITE_COLUMNS.length + CUSTOMER_COLUMNS.length;
        // Because of OR REPLACE, a row that conflicts with a uniqueness constraint overwrites the
        // stored row instead of failing.
        return "INSERT OR REPLACE INTO `orders` (" + _columns + ") VALUES (" + SiteDao_Impl.placeholders(_count) + ")";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Order value) {
        final RoomConverters converters = __roomConverters;
        stmt.bindLong(1, value.getId());
        SiteDao_Impl.bindString(stmt, 2, value.getType());
        // Instants are stored as Instant.toString text, which RoomConverters.toInstant parses
        // back.
        stmt.bindString(3, converters.instantToString(value.getCreatedAt()));
        SiteDao_Impl.bindString(stmt, 4, converters.instantToString(value.getArrivedAt()));
        stmt.bindString(5, converters.instantToString(value.getUpdatedAt()));
        SiteDao_Impl.bindString(stmt, 6, converters.instantToString(value.getRedeemedAt()));
        stmt.bindString(7, value.getCustomerState());
        stmt.bindString(8, value.getState());
        SiteDao_Impl.bindString(stmt, 9, converters.instantToString(value.getEtaAt()));
        // These eight texts fill columns 10 to 17 in array order, matching displayName through
        // pickupType in ORDER_COLUMNS.
        final String[] _texts = {value.getDisplayName(), value.getDisplayDetail(),
            value.getPartnerIdentifier(), value.getPartnerIdentifierForCustomer(),
            value.getPartnerIdentifierForCrew(), value.getRedemptionCode(), value.getCustomerId(),
            value.getPickupType()};
        for (int i = 0; i < _texts.length; i++) {
          SiteDao_Impl.bindString(stmt, 10 + i, _texts[i]);
        }
        // customerRatingValue and wrongSiteId may be null, so bindInteger writes SQL NULL for them
        // instead of unboxing.
        bindInteger(stmt, 18, value.getCustomerRatingValue());
        SiteDao_Impl.bindString(stmt, 19, value.getCustomerRatingComments());
        SiteDao_Impl.bindString(stmt, 20, value.getPushToken());
        stmt.bindLong(21, value.getAlwaysShowVehicleInfoFields() ? 1 : 0);
        stmt.bindLong(22, value.getCustomerNameEditingEnabled() ? 1 : 0);
        stmt.bindLong(23, value.getPickupTypeSelectionEnabled() ? 1 : 0);
        stmt.bindLong(24, value.getRequireVehicleInfoIfVisible() ? 1 : 0);
        SiteDao_Impl.bindString(stmt, 25, value.getCurbsideLocalizedString());
        SiteDao_Impl.bindString(stmt, 26, value.getPickupLocalizedString());
        stmt.bindLong(27, value.getLocationTrackingEnabled() ? 1 : 0);
        SiteDao_Impl.bindString(stmt, 28, value.getProjectAccentColor());
        SiteDao_Impl.bindString(stmt, 29, value.getProjectAccentTextColor());
        SiteDao_Impl.bindString(stmt, 30, value.getSpotIdentifier());
        stmt.bindLong(31, value.getSpotIdentifierEntryEnabled() ? 1 : 0);
        // The input type is stored by constant name, such as NUMERIC, and read back through
        // InputType.from.
        stmt.bindString(32, converters.inputTypeToString(value.getSpotIdentifierInputType()));
        stmt.bindLong(33, value.getWrongSiteDetectionEnabled() ? 1 : 0);
        stmt.bindLong(34, value.getDistanceFilteringDisabled() ? 1 : 0);
        stmt.bindDouble(35, value.getWrongSiteSearchRadius());
        bindInteger(stmt, 36, value.getWrongSiteId());
        SiteDao_Impl.bindString(stmt, 37, value.getHandoffVehicleLocation());
        SiteDao_Impl.bindString(stmt, 38, converters.instantToString(value.getEstimatedReadyAt()));
        final PickupWindow _window = value.getPickupWindow();
        // A missing pickup window passes null for both start and end.
        SiteDao_Impl.bindString(stmt, 39, _window == null ? null : converters.instantToString(_window.getStart()));
        SiteDao_Impl.bindString(stmt, 40, _window == null ? null : converters.instantToString(_window.getEnd()));
        // The site's values start at position 41, right after pickup_window_end.
        SiteDao_Impl.bindSite(stmt, 41, value.getSite(), converters);
        // The customer block follows the site block; with 20 site columns it spans positions 61 to
        // 65.
        final int _customerColumn = 41 + SiteDao_Impl.SITE_COLUMNS.length;
        final CustomerInfo _info = value.getCustomer();
        stmt.bindString(_customerColumn, _info.getName());
        SiteDao_Impl.bindString(stmt, _customerColumn + 1, _info.getPhone());
        stmt.bindString(_customerColumn + 2, _info.getCarType());
        stmt.bindString(_customerColumn + 3, _info.getCarColor());
        stmt.bindString(_customerColumn + 4, _info.getLicensePlate());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM orders";
      }
    };
  }

  /**
   * Binds a nullable Integer: null becomes SQL NULL, and any other value is bound as a long.
   */
  private static void bindInteger(SupportSQLiteStatement stmt, int index, Integer value) {
    if (value == null) {
      stmt.bindNull(index);
    } else {
      stmt.bindLong(index, value);
    }
  }

  @Override
  public void replaceAll(final Order... orders) {
    // This is Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The outer finally releases the shared statement even when the transaction throws, so the
    // next call can acquire it.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    try {
      // The delete and the inserts share one transaction, so observers never see an empty table
      // between them.
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __insertionAdapterOfOrder.insert(orders);
        // The transaction is marked successful only after both steps. If the insert throws,
        // endTransaction rolls back and the previous orders remain. When no orders are passed, the
        // table ends up empty.
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }
}
