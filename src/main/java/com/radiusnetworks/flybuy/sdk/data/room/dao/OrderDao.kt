package com.radiusnetworks.flybuy.sdk.data.room.dao

import com.radiusnetworks.flybuy.sdk.data.room.domain.Order

/** The customer's open orders; OrderDao_Impl implements it. */
interface OrderDao {
    /** Replaces the stored orders with [orders] in one transaction. */
    fun replaceAll(vararg orders: Order)
}
