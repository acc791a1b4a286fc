package com.radiusnetworks.flybuy.sdk.data.room.domain

import java.util.UUID

/** A beacon region of an order (table beacon_regions); id 0 means not saved yet. */
data class BeaconRegion(
    val uuid: UUID,
    val major: Int?,
    val minor: Int?,
    val orderId: Int
) {
    /**
     * Declared outside the constructor, so equals, hashCode and copy ignore it.
     */
    var id: Int = 0
}

/** An order with its beacon regions, as BeaconRegionDao reads them. */
class OrderAndBeaconRegions {
    lateinit var order: Order

    var beaconRegions: List<BeaconRegion> = emptyList()
}
