package com.radiusnetworks.flybuy.sdk.data.customer

import com.google.gson.annotations.SerializedName

/** The customer of an order and the vehicle they pick up with. */
data class CustomerInfo(
    val name: String,
    val phone: String?,
    @SerializedName("car_type")
    val carType: String,
    @SerializedName("car_color")
    val carColor: String,
    @SerializedName("license_plate")
    val licensePlate: String
)
