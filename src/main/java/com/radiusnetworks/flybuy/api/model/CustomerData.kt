/*
 * Carries a customer's name, contact, car details and two boolean consent flags, mapped to
 * snake_case JSON keys for Gson.
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

/**
 * Only name and the two flags lack defaults.
 */
data class CustomerData(
    val name: String,
    val phone: String? = null,
    @SerializedName("car_type")
    val carType: String? = null,
    @SerializedName("car_color")
    val carColor: String? = null,
    @SerializedName("license_plate")
    val licensePlate: String? = null,
    @SerializedName("terms_of_service")
    val termsOfService: Boolean,
    @SerializedName("age_verification")
    val ageVerification: Boolean,
)
