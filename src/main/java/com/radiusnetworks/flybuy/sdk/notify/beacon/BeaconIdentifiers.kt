package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyBeaconRegion
import com.radiusnetworks.flybuy.sdk.util.toByteArray
import com.radiusnetworks.flybuy.sdk.util.toUUID
import java.util.UUID

/** The identifiers an iBeacon advertises. */
internal data class BeaconIdentifiers(val uuid: UUID, val major: Int, val minor: Int)

/** iBeacons advertise as manufacturer data of this company id... */
private const val IBEACON_MANUFACTURER_ID = 0x004C

/** ...starting with type 0x02 and length 0x15, then UUID (16 bytes), major and minor (2 each). */
private val IBEACON_PREFIX = byteArrayOf(0x02, 0x15)

/** The iBeacon identifiers of the advertisement, or null when it is not an iBeacon's. */
internal fun ScanResult.parseIdentifiers(): BeaconIdentifiers? {
    val data = scanRecord?.getManufacturerSpecificData(IBEACON_MANUFACTURER_ID) ?: return null
    // 22 bytes are 2 type/length, 16 UUID, 2 major and 2 minor; shorter data or another prefix is
    // not an iBeacon.
    if (data.size < 22 || data[0] != IBEACON_PREFIX[0] || data[1] != IBEACON_PREFIX[1]) return null
    // Big-endian unsigned 16 bits: bytes 0x01, 0x2C give 300. Masking with 0xFF stops negative
    // bytes sign-extending.
    fun uint16(at: Int) = ((data[at].toInt() and 0xFF) shl 8) or (data[at + 1].toInt() and 0xFF)
    // copyOfRange excludes its end, so bytes 2 to 17 are the UUID.
    return BeaconIdentifiers(data.copyOfRange(2, 18).toUUID(), uint16(18), uint16(20))
}

/** Matches iBeacons of the region's UUID, and its major and minor where set. */
internal fun NotifyBeaconRegion.toScanFilter(): ScanFilter {
    // Four zero bytes hold the major and minor places; they only count where the mask is set.
    val data = IBEACON_PREFIX + uuid.toByteArray() + ByteArray(4)
    // Prefix and UUID bytes must match exactly. Zero mask bytes leave major and minor free.
    val mask = ByteArray(18) { 0xFF.toByte() } + ByteArray(4)
    // Major goes in big-endian, so 300 gives 0x01, 0x2C. Mask bytes of -1 (0xFF) then require that
    // exact major.
    major?.let { data[18] = (it shr 8).toByte(); data[19] = it.toByte(); mask[18] = -1; mask[19] = -1 }
    minor?.let { data[20] = (it shr 8).toByte(); data[21] = it.toByte(); mask[20] = -1; mask[21] = -1 }
    return ScanFilter.Builder().setManufacturerData(IBEACON_MANUFACTURER_ID, data, mask).build()
}
