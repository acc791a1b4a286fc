package com.radiusnetworks.flybuy.sdk.pickup.data.error

/** Kinds of pickup errors, each with the text a PickupError describes itself with. */
enum class PickupErrorType(val description: String)
