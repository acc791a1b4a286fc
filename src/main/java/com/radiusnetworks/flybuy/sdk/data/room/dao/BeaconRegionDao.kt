/*
 * Holds beacon regions per order. findBeaconRegionsForOrder returns a single List, while getAll,
 * getBeaconRegionsForOrder and getOrderAndBeaconRegions return LiveData for observers; the last
 * pairs each order with its regions.
 */
package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.room.domain.BeaconRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.OrderAndBeaconRegions

/** The orders' beacon regions; BeaconRegionDao_Impl implements it. */
interface BeaconRegionDao {
    fun insertAll(vararg regions: BeaconRegion)

    fun delete(region: BeaconRegion)

    fun deleteAll()

    fun findBeaconRegionsForOrder(orderId: Int): List<BeaconRegion>

    fun getOrderAndBeaconRegions(): LiveData<List<OrderAndBeaconRegions>>

    fun getAll(): LiveData<List<BeaconRegion>>

    fun getBeaconRegionsForOrder(orderId: Int): LiveData<List<BeaconRegion>>
}
