/*
 * Serves the active locator to connected clients through the GATT server that PresenceService
 * owns. Characteristic UUIDs are read from PresenceManager.getInstance().active on every callback,
 * so they follow whichever locator is active at that moment. Reads of the identifier
 * characteristic return the locator's advertising bytes, and reads of the payload characteristic
 * return its payload string as UTF-8. A one-byte write to the identifier characteristic is passed
 * to PresenceManager.notifyEvent. Responses go out through service.gattServer, so they are skipped
 * while that field is null.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import com.radiusnetworks.flybuy.sdk.logging.logd

internal class PresenceGattServerCallback(
    private val service: PresenceService
) : BluetoothGattServerCallback() {
    /**
     * Responses always use status 0 and carry the value from the requested offset on, so a long
     * read continues where it left off. If there is no active locator or no server, no response is
     * sent and the client waits until it times out.
     */
    override fun onCharacteristicReadRequest(
        device: BluetoothDevice,
        requestId: Int,
        offset: Int,
        characteristic: BluetoothGattCharacteristic
    ) {
        // With no active locator, both branch values are null and never equal the characteristic
        // UUID, so the request falls through to the base handler.
        when (characteristic.uuid) {
            PresenceManager.getInstance().active?.identifierCharUUID -> {
                PresenceManager.getInstance().active?.advertisingBytes?.let { bytes ->
                    service.gattServer?.apply {
                        // For example, a 20-byte value read at offset 16 returns its last 4 bytes,
                        // and an offset past the end returns an empty array.
                        sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, bytes.drop(offset).toByteArray())
                    }
                }
            }
            PresenceManager.getInstance().active?.payloadCharUUID -> {
                PresenceManager.getInstance().active?.payload?.let { payload ->
                    service.gattServer?.apply {
                        // The payload is re-encoded on each request, so a long read stays
                        // consistent only if the payload does not change between chunks.
                        sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, payload.toByteArray().drop(offset).toByteArray())
                    }
                }
            }
            else -> {
                super.onCharacteristicReadRequest(device, requestId, offset, characteristic)
            }
        }
    }

    override fun onCharacteristicWriteRequest(
        device: BluetoothDevice,
        requestId: Int,
        characteristic: BluetoothGattCharacteristic,
        preparedWrite: Boolean,
        responseNeeded: Boolean,
        offset: Int,
        value: ByteArray
    ) {
        when (characteristic.uuid) {
            PresenceManager.getInstance().active?.identifierCharUUID -> {
                val response = byteArrayOf(1)
                if (responseNeeded) {
                    service.gattServer?.apply {
                        // The reply is always the single byte 1 at offset 0, whatever the
                        // request's offset. The written value is not stored, so later reads still
                        // return the advertising bytes.
                        sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, response)
                    }
                    logd(true, message = "Write value is sent")
                }
                logd(true, message = "Write value is: ${value.toString(Charsets.UTF_8)}")
                // Only one-byte writes become events; longer writes are still acknowledged but
                // otherwise only logged.
                if (value.size == 1) {
                    PresenceManager.getInstance().notifyEvent(value[0])
                }
            }
            else -> {
                // This includes writes to the payload characteristic, which is declared read-only.
                super.onCharacteristicWriteRequest(
                    device, requestId, characteristic, preparedWrite, responseNeeded, offset, value
                )
            }
        }
    }

    override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
        super.onConnectionStateChange(device, status, newState)
        logd(true, message = "new state = $newState")
    }

    /**
     * Logs on every call without checking status, so a failed service add looks the same in the
     * log.
     */
    override fun onServiceAdded(status: Int, service: BluetoothGattService) {
        logd(true, message = "Service has started")
    }
}
