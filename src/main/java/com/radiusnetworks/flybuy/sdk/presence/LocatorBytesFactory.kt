package com.radiusnetworks.flybuy.sdk.presence

/**
 * Computes the advertised bytes of a [PresenceLocator]
 *
 * Layout: namespace from 0, identifier from 8, major at 16-17 and minor at 18-19.
 */
internal class LocatorBytesFactory(
    private val locator: PresenceLocator
) : () -> ByteArray {
    /**
     * Total 20 bytes. The namespace must be at most 8 bytes and the identifier 8 bytes, or
     * copyInto throws or overlaps. Major and minor are big-endian, so a major of 258 gives the
     * bytes 1 and 2.
     */
    override fun invoke(): ByteArray = ByteArray(
        20
    ).also {
        locator.presenceNamespace.copyInto(it, 0)
        locator.presenceIdentifier.copyInto(it, 8)
        // Infix calls group left to right, so this is (major shr 8) and 0xFF, the high byte.
        it[16] =
            (locator.major shr 8 and 0xFF).toByte()
        it[17] =
            (locator.major and 0xFF).toByte()
        // The minor is split the same way: 0x0102 gives bytes 1 then 2.
        it[18] =
            (locator.minor shr 8 and 0xFF).toByte()
        it[19] =
            (locator.minor and 0xFF).toByte()
    }
}
