/*
 * Wraps a RequestNewPasswordRequestData payload in a single top-level data field.
 */
package com.radiusnetworks.flybuy.api.model

internal data class RequestNewPasswordRequest(
    val data: RequestNewPasswordRequestData
)
