/*
 * Holds the email address as the payload's only field, named email.
 */
package com.radiusnetworks.flybuy.api.model

internal data class RequestNewPasswordRequestData(
    val email: String
)
