package com.radiusnetworks.flybuy.sdk.util

import java.nio.ByteBuffer
import java.util.UUID

/**
 * Convert a [UUID] into a [ByteArray] representation.
 * @return a [ByteArray] of the underlying [UUID]
 */
fun UUID.toByteArray() =
  ByteBuffer.wrap(ByteArray(16))
    .apply {
      // Big-endian, most significant half first.
      putLong(mostSignificantBits)
      putLong(leastSignificantBits)
    }.array()

/**
 * Convert a [ByteArray] into a [UUID].
 * @return a [UUID] of the underlying [ByteArray]
 */
fun ByteArray.toUUID() =
  ByteBuffer.wrap(this).run {
    // Needs at least 16 bytes; any beyond are ignored.
    UUID(getLong(), getLong())
  }
