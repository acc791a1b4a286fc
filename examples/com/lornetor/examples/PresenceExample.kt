/*
 * Drives one BLE presence session under Robolectric and prints what each stage produced. The
 * shared PresenceManager is configured and given callbacks, and three locators are requested, of
 * which only the first is kept. start records an intent, and Robolectric's service controller
 * replays it into PresenceService. The session then plays a central against the service's GATT
 * server through its shadow and reads back the recorded responses. Finally stop records a second
 * intent that the same controller delivers.
 */
package com.lornetor.examples

import android.Manifest
import android.bluetooth.BluetoothManager
import android.os.BatteryManager
import android.os.Looper
import com.radiusnetworks.flybuy.sdk.presence.PresenceLocator
import com.radiusnetworks.flybuy.sdk.presence.PresenceManager
import com.radiusnetworks.flybuy.sdk.presence.PresenceService
import com.radiusnetworks.flybuy.sdk.presence.RecordingLeAdvertiser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.util.UUID

/**
 * Example: BLE presence. The app creates locators, advertises one from the foreground service, a
 * central reads and writes its characteristics, and the app stops it. Robolectric's Bluetooth
 * shadows are the device; the advertiser shadow also keeps the advertised data to print it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingLeAdvertiser::class])
class PresenceExample {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        // Both permissions are granted up front through the application shadow, before anything in
        // the manager or service asks for them.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        // The battery capacity is fixed at 64 through the BatteryManager shadow, so any reading of
        // it during the run is predictable.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 64)

        val manager = PresenceManager.getInstance()
        manager.configure(app, UUID.fromString("0f1e2d3c-4b5a-6978-8796-a5b4c3d2e1f0"))
        manager.onStarted = { println("callback: started") }
        manager.onStopped = { println("callback: stopped") }
        manager.onError = { println("callback: error $it") }
        manager.onEvent = { println("callback: event $it") }

        // Only the first createLocator callback stores into this. start below uses locator!!, so
        // that callback must have run before then.
        var locator: PresenceLocator? = null
        // Eight ASCII bytes, matching the "8 bytes" in the first printout.
        val identifier = "CUST0042".toByteArray()
        manager.createLocator(identifier, "order 1234, blue car") { created, error ->
            println("createLocator(8 bytes, 20-byte payload): locator=${created != null} error=$error")
            locator = created
        }
        // A six-byte identifier with no payload; the printout shows what the manager answers for
        // that length.
        manager.createLocator(ByteArray(6), null) { created, error ->
            println("createLocator(6 bytes): locator=$created error=$error")
        }
        // Forty one-byte characters make a 40-byte payload, twice the 20 bytes of "order 1234,
        // blue car".
        manager.createLocator(identifier, "p".repeat(40)) { created, error ->
            println("createLocator(40-byte payload): locator=$created error=$error")
        }

        // The app starts; Android runs the service with the intent the manager sent.
        manager.start(locator!!)
        // nextStartedService takes the intent that start() left with the application shadow.
        // create() and then startCommand(0, 1) run the service's lifecycle with start id 1.
        val controller = Robolectric.buildService(PresenceService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        // Idling lets work the service posted to the main looper finish before its notification
        // and advertisement are read.
        shadowOf(Looper.getMainLooper()).idle()
        val service = controller.get()
        val notification = shadowOf(service).lastForegroundNotification
        println("foreground notification: channel=${notification.channelId} actions=${notification.actions.map { it.title }}")
        // advertised is the data the recording shadow captured, and !! requires an advertisement
        // to have started. The bytes at key 280 of its manufacturer-specific data are printed as
        // hex.
        println("advertised manufacturer data 280: " +
            RecordingLeAdvertiser.advertised!!.manufacturerSpecificData[280].joinToString(" ") { "%02x".format(it) })

        // A central reads both characteristics and writes one byte to the identifier.
        val active = manager.active!!
        val gatt = service.gattServer!!.getService(active.gattUUID)
        val server = shadowOf(service.gattServer)
        val central = adapter.getRemoteDevice("00:11:22:33:AA:BB")
        // Read requests go straight to the server's callback with request ids 1 and 2 at offset 0,
        // as a central's reads would arrive.
        server.gattServerCallback.onCharacteristicReadRequest(central, 1, 0, gatt.getCharacteristic(active.identifierCharUUID))
        server.gattServerCallback.onCharacteristicReadRequest(central, 2, 0, gatt.getCharacteristic(active.payloadCharUUID))
        // The shadow's helper delivers a write that is not prepared and needs a response, at
        // offset 0, holding the single byte 2.
        server.notifyOnCharacteristicWriteRequest(central, 3, gatt.getCharacteristic(active.identifierCharUUID), false, true, 0, byteArrayOf(2))
        // responses holds what the service sent back, in request order; destructuring needs at
        // least three entries.
        val (identifierRead, payloadRead, writeAck) = server.responses
        println("read identifier characteristic: " + identifierRead.joinToString(" ") { "%02x".format(it) })
        // Kotlin's String(ByteArray) decodes the payload as UTF-8.
        println("read payload characteristic: " + String(payloadRead))
        println("write acknowledged with: " + writeAck.toList())

        manager.stop()
        // withIntent swaps the stop intent into the same controller, and startCommand delivers it
        // with start id 2 before the final state is printed.
        controller.withIntent(shadowOf(app).nextStartedService).startCommand(0, 2)
        println("after stop: gatt server closed=${server.isClosed} foreground stopped=${shadowOf(service).isForegroundStopped} active=${manager.active}")
    }
}
