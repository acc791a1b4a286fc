/*
 * Drives the presence feature under Robolectric. setUp turns Bluetooth on, grants the advertise
 * and connect permissions and configures the PresenceManager singleton with a UUID. It also turns
 * each manager callback into one string in events. The start helper creates a locator, asks the
 * manager to start it, then runs PresenceService with the intent the manager sent. Tests then
 * check the foreground notification, the GATT server shadow, the data caught by
 * RecordingLeAdvertiser and the events list, after stop intents, service destruction and Bluetooth
 * state broadcasts.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.Manifest
import android.app.Application
import android.app.Notification
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertisingSetCallback
import android.content.Intent
import android.os.BatteryManager
import android.os.Looper
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingLeAdvertiser::class])
class PresenceTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java).adapter
    private val manager = PresenceManager.getInstance()
    private val events = mutableListOf<String>()
    /**
     * These are the bytes 01 through 08. Eight identifier bytes are accepted; seven give
     * INVALID_PRESENCE_IDENTIFIER_LENGTH.
     */
    private val id = ByteArray(8) { (it + 1).toByte() }

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        shadowOf(app.getSystemService(BatteryManager::class.java))
            .setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 80)
        manager.configure(app, UUID.fromString("61687109-905f-4436-91f8-e602f514c96d"))
        manager.onStarted = { events += "started" }
        manager.onStopped = { events += "stopped" }
        manager.onError = { events += it.errorType.name }
        manager.onEvent = { events += "event $it" }
    }

    private fun create(identifier: ByteArray, payload: String?): Pair<PresenceLocator?, PresenceError?> {
        var result: Pair<PresenceLocator?, PresenceError?>? = null
        // create depends on createLocator calling back before it returns; otherwise result is
        // still null and the !! below throws.
        manager.createLocator(identifier, payload) { locator, error -> result = locator to error }
        return result!!
    }

    /** Starts a locator and runs the service with the intent the manager sent. */
    private fun start(): ServiceController<PresenceService> {
        manager.start(create(id, "hello").first!!)
        // nextStartedService is the intent manager.start passed to startService, so building the
        // service from it and calling startCommand runs onStartCommand with that intent.
        val controller = Robolectric.buildService(PresenceService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    @Test
    fun createLocatorChecksIdentifierAndPayloadLengths() {
        val (locator, error) = create(id, "x".repeat(32))
        assertEquals("x".repeat(32), locator!!.payload)
        assertNull(error)
        // A rejection comes back through the callback as a null locator paired with an error, not
        // as an exception.
        assertEquals(null to PresenceError(PresenceErrorType.INVALID_PRESENCE_IDENTIFIER_LENGTH), create(ByteArray(7), null))
        // The limit is in bytes: 17 two-byte characters are 34.
        assertEquals(null to PresenceError(PresenceErrorType.INVALID_PAYLOAD_LENGTH), create(id, "é".repeat(17)))
    }

    @Test
    fun startAdvertisesInTheForegroundWithTheGattServer() {
        // A start intent while no locator is active advertises nothing.
        Robolectric.buildService(PresenceService::class.java, Intent(app, PresenceService::class.java)
            .putExtra(PresenceManager.EXTRA_START_ADVERTISING, true)).create().startCommand(0, 1)
        assertEquals(0, shadowOf(adapter.bluetoothLeAdvertiser).advertisingSetRequestCount)
        val service = start().get()
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("notification_channel_flybuy_presence", notification.channelId)
        assertEquals("Sharing your presence", notification.extras.getString(Notification.EXTRA_TITLE))
        // The notification's only action holds a PendingIntent whose saved intent asks the service
        // to stop advertising.
        val stop = shadowOf(notification.actions.single().actionIntent).savedIntent
        assertTrue(stop.getBooleanExtra(PresenceManager.EXTRA_STOP_ADVERTISING, false))
        val characteristics = service.gattServer!!.getService(manager.active!!.gattUUID).characteristics
        // 10 is PROPERTY_READ (2) plus PROPERTY_WRITE (8), and 17 is PERMISSION_READ (1) plus
        // PERMISSION_WRITE (16), so the first characteristic can be read and written and the
        // second, with 2 and 1, only read.
        assertEquals(listOf(10 to 17, 2 to 1), characteristics.map { it.properties to it.permissions })
        // The expected data is 0xBE 0xAC, the first eight bytes of the configured UUID, the eight
        // identifier bytes, the UUID's next four bytes and two final bytes: 24 bytes in all,
        // stored under key 280.
        val expected = byteArrayOf(0xBE.toByte(), 0xAC.toByte(), 0x61, 0x68, 0x71, 0x09, 0x90.toByte(), 0x5F, 0x44, 0x36) +
            id + byteArrayOf(0x91.toByte(), 0xF8.toByte(), 0xE6.toByte(), 0x02, -59, 80)
        assertArrayEquals(expected, RecordingLeAdvertiser.advertised!!.manufacturerSpecificData[280])
        assertEquals(listOf("started"), events)
    }

    @Test
    fun startReportsBluetoothOffAndMissingMultipleAdvertisement() {
        // Each failed start reports one error and no started event. Bluetooth off gives
        // BLUETOOTH_IS_DISABLED, and an adapter without multiple advertisement support gives
        // BLE_UNSUPPORTED.
        shadowOf(adapter).setEnabled(false)
        start()
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setIsMultipleAdvertisementSupported(false)
        start()
        assertEquals(listOf("BLUETOOTH_IS_DISABLED", "BLE_UNSUPPORTED"), events)
    }

    @Test
    fun advertisingCallbacksReportFailedStarts() {
        // The callbacks report through the manager without a service. ALREADY_STARTED counts as a
        // start for both the advertising-set and the legacy callback, while the internal error and
        // too-many-advertisers codes give FAILED_TO_START_ADVERTISING.
        AdvertisingSetCallbackFactory().onAdvertisingSetStarted(null, 0, AdvertisingSetCallback.ADVERTISE_FAILED_INTERNAL_ERROR)
        AdvertisingSetCallbackFactory().onAdvertisingSetStarted(null, 0, AdvertisingSetCallback.ADVERTISE_FAILED_ALREADY_STARTED)
        AdvertiseCallbackFactory().onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS)
        AdvertiseCallbackFactory().onStartFailure(AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED)
        assertEquals(listOf("FAILED_TO_START_ADVERTISING", "started", "FAILED_TO_START_ADVERTISING", "started"), events)
    }

    @Test
    fun centralReadsTheCharacteristicsAndWritesAnEvent() {
        val service = start().get()
        val locator = manager.active!!
        val server = shadowOf(service.gattServer)
        val gatt = service.gattServer!!.getService(locator.gattUUID)
        val device = adapter.getRemoteDevice("00:11:22:33:AA:BB")
        // Reading the identifier characteristic returns the locator's advertisingBytes, and
        // reading the payload characteristic returns the bytes of "hello".
        server.gattServerCallback.onCharacteristicReadRequest(device, 1, 0, gatt.getCharacteristic(locator.identifierCharUUID))
        server.gattServerCallback.onCharacteristicReadRequest(device, 2, 0, gatt.getCharacteristic(locator.payloadCharUUID))
        // A one-byte write of 7 to the identifier characteristic is answered with the single byte
        // 1 and reaches onEvent as 7.
        server.notifyOnCharacteristicWriteRequest(device, 3, gatt.getCharacteristic(locator.identifierCharUUID), false, true, 0, byteArrayOf(7))
        // A long read's follow-up continues from its offset.
        server.gattServerCallback.onCharacteristicReadRequest(device, 4, 2, gatt.getCharacteristic(locator.payloadCharUUID))
        // Responses are listed in the order sent; from offset 2, "hello" yields "llo".
        assertEquals(listOf(locator.advertisingBytes.toList(), "hello".toByteArray().toList(), listOf<Byte>(1), "llo".toByteArray().toList()),
            server.responses.map { it.toList() })
        assertEquals(listOf("started", "event 7"), events)
    }

    @Test
    fun stopEndsAdvertisingTheGattServerAndTheForeground() {
        val controller = start()
        val server = shadowOf(controller.get().gattServer)
        // The shadow counts the advertising sets that are running: 1 while started, back to 0 once
        // the stop ends the set.
        assertEquals(1, shadowOf(adapter.bluetoothLeAdvertiser).advertisingSetRequestCount)
        manager.stop()
        // manager.stop only sends another intent. Delivering it as the second start command makes
        // the service close the GATT server, end advertising, leave the foreground and stop
        // itself.
        controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        assertTrue(server.isClosed)
        assertEquals(0, shadowOf(adapter.bluetoothLeAdvertiser).advertisingSetRequestCount)
        assertTrue(shadowOf(controller.get()).isForegroundStopped)
        assertTrue(shadowOf(controller.get()).isStoppedBySelf)
        assertNull(manager.active)
        assertEquals(listOf("started", "stopped"), events)

        // A service destroyed without a stop ends its advertising and GATT server too.
        val destroyed = start()
        val destroyedServer = shadowOf(destroyed.get().gattServer)
        destroyed.destroy()
        assertTrue(destroyedServer.isClosed)
        assertEquals(0, shadowOf(adapter.bluetoothLeAdvertiser).advertisingSetRequestCount)
    }

    @Test
    fun bluetoothTurningOffStopsAndTurningOnRestarts() {
        val service = start().get()
        val server = shadowOf(service.gattServer)
        // Broadcasts are delivered on the main looper, so each send idles it before the test
        // checks the effects.
        fun send(state: Int) {
            app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // STATE_TURNING_OFF already closes the GATT server and reports BLUETOOTH_IS_DISABLED;
        // STATE_ON then gives a second started event.
        send(BluetoothAdapter.STATE_TURNING_OFF)
        assertTrue(server.isClosed)
        send(BluetoothAdapter.STATE_ON)
        assertEquals(listOf("started", "BLUETOOTH_IS_DISABLED", "started"), events)
    }
}
