package com.radiusnetworks.flybuy.sdk.presence

/** Why a locator could not be created or advertised. */
data class PresenceError(val errorType: PresenceErrorType)
