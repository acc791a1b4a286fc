/*
 * Wraps a SignUpRequestData payload in a single top-level data field.
 */
package com.radiusnetworks.flybuy.api.model

internal data class SignUpCustomerRequest(
    val data: SignUpRequestData
)
