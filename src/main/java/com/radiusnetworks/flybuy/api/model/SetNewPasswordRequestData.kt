/*
 * Carries a reset token, a password and a confirmation; Gson uses the key reset_password_token for
 * the token, and the other fields keep their names.
 */
package com.radiusnetworks.flybuy.api.model

import com.google.gson.annotations.SerializedName

internal data class SetNewPasswordRequestData(
    @SerializedName("reset_password_token")
    val resetPasswordToken: String,
    val password: String,
    val confirmation: String
)
