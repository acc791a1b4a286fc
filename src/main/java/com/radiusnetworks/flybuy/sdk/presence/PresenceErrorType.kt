/*
 * The reasons a PresenceError can carry, reported through PresenceManager.onError.
 */
package com.radiusnetworks.flybuy.sdk.presence

enum class PresenceErrorType {
    INVALID_PRESENCE_IDENTIFIER_LENGTH,
    INVALID_PAYLOAD_LENGTH,
    BLUETOOTH_IS_DISABLED,
    BLE_UNSUPPORTED,
    FAILED_TO_START_ADVERTISING,
}
