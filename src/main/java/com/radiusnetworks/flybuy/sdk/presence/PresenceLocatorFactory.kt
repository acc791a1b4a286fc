package com.radiusnetworks.flybuy.sdk.presence

import java.util.UUID

/**
 * Helper for [PresenceLocator] creation
 *
 * Builds a [PresenceLocator] with the given id
 * @property presenceUuid the presence UUID of the created locators
 * @property serviceInterface the service interface
 * @constructor Create PresenceLocatorFactory
 */
internal class PresenceLocatorFactory(
    private val presenceUuid: UUID,
    private val serviceInterface: PresenceServiceInterface
) {
    /**
     * Locator held by this factory
     */
    var locator: PresenceLocator? = null

    /**
     * The result is always delivered through the callback on the calling thread, either as a
     * locator or as an error, never both. This function does not set the locator property.
     */
    fun createLocator(
        presenceIdentifier: ByteArray,
        payload: String?,
        callback: (locator: PresenceLocator?, error: PresenceError?) -> Unit,
    ) {
        // the identifier must be exactly 8 bytes
        if (presenceIdentifier.size != 8) {
            callback(
                null,
                PresenceError(
                    errorType = PresenceErrorType.INVALID_PRESENCE_IDENTIFIER_LENGTH
                )
            )
            return
        }

        // the payload may be at most 32 bytes
        val payloadByteSize = payload?.toByteArray()?.size ?: 0
        // The limit counts encoded bytes, not characters: 20 two-byte characters give 40 bytes and
        // are rejected. A null payload counts as 0 and is stored as an empty string.
        if (payloadByteSize > 32) {
            callback(
                null,
                PresenceError(
                    errorType = PresenceErrorType.INVALID_PAYLOAD_LENGTH
                )
            )
            return
        }

        callback(PresenceLocator(
            presenceUuid,
            presenceIdentifier,
            payload ?: "",
        ), null)
    }
}
