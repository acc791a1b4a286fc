package com.radiusnetworks.flybuy.sdk.presence

import com.radiusnetworks.flybuy.sdk.util.toByteArray
import java.util.UUID

/**
 * A presence locator: what a device advertises and serves over GATT for the app's presence UUID.
 *
 * The 20 advertised bytes are the namespace (the UUID's first 8 bytes), the 8-byte identifier, and
 * the major and minor (the UUID's bytes 8-9 and 10-11). The GATT service is the presence UUID; the
 * identifier and payload characteristics are the UUID plus 1 and plus 2.
 */
class PresenceLocator internal constructor(
    val presenceUuid: UUID,
    val presenceIdentifier: ByteArray,
    val payload: String,
) {
    private val uuidBytes = presenceUuid.toByteArray()

    val presenceNamespace: ByteArray = uuidBytes.copyOf(8)

    /**
     * Masking with 0xFF undoes sign extension, so byte 0x80 counts as 128, not -128, and major
     * spans 0 to 65535.
     */
    val major: Int = (uuidBytes[8].toInt() and 0xFF shl 8) or (uuidBytes[9].toInt() and 0xFF)

    val minor: Int = (uuidBytes[10].toInt() and 0xFF shl 8) or (uuidBytes[11].toInt() and 0xFF)

    /** The received signal strength at one metre, in dBm, that scanners estimate distance from. */
    val referenceRssi: Int = -59

    val gattUUID: UUID = presenceUuid

    /**
     * Adds 1 to the low 64 bits only; a carry out of them wraps and never reaches the high bits.
     */
    val identifierCharUUID: UUID =
        UUID(presenceUuid.mostSignificantBits, presenceUuid.leastSignificantBits + 1)

    val payloadCharUUID: UUID =
        UUID(presenceUuid.mostSignificantBits, presenceUuid.leastSignificantBits + 2)

    val advertisingBytes: ByteArray by lazy(LocatorBytesFactory(this))
}
