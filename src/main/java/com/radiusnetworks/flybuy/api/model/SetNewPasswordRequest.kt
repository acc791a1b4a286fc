/*
 * Wraps a SetNewPasswordRequestData payload in a single top-level data field.
 */
package com.radiusnetworks.flybuy.api.model

internal data class SetNewPasswordRequest(
    val data: SetNewPasswordRequestData
)
