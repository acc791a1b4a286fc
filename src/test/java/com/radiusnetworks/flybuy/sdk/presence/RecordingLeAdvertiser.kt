/*
 * Robolectric shadow of BluetoothLeAdvertiser. It copies the primary advertising data of each
 * startAdvertisingSet call into the companion field advertised, then runs BluetoothLeAdvertiser's
 * own method on the real object. PresenceTest can then compare the advertised bytes while the
 * start proceeds.
 */
package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertisingSetCallback
import android.bluetooth.le.AdvertisingSetParameters
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.PeriodicAdvertisingParameters
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/** Robolectric's advertiser, also keeping the data of the advertising set the service starts. */
@Implements(BluetoothLeAdvertiser::class)
class RecordingLeAdvertiser : ShadowBluetoothLeAdvertiser() {
    companion object {
        /**
         * It is static, so it outlives the shadow instance and each test; every call overwrites it
         * and nothing here clears it.
         */
        var advertised: AdvertiseData? = null
    }

    @RealObject
    private lateinit var advertiser: BluetoothLeAdvertiser

    @Implementation
    protected fun startAdvertisingSet(
        parameters: AdvertisingSetParameters, data: AdvertiseData?, scanResponse: AdvertiseData?,
        periodicParameters: PeriodicAdvertisingParameters?, periodicData: AdvertiseData?,
        duration: Int, maxEvents: Int, callback: AdvertisingSetCallback,
    ) {
        advertised = data
        // directlyOn bypasses this shadow, so the call doesn't come back here. Each argument is
        // wrapped with its declared class, and Int::class.java is the primitive int, so reflection
        // finds the eight-parameter method.
        Shadow.directlyOn<Unit, BluetoothLeAdvertiser>(
            advertiser, BluetoothLeAdvertiser::class.java, "startAdvertisingSet",
            from(AdvertisingSetParameters::class.java, parameters), from(AdvertiseData::class.java, data),
            from(AdvertiseData::class.java, scanResponse),
            from(PeriodicAdvertisingParameters::class.java, periodicParameters),
            from(AdvertiseData::class.java, periodicData), from(Int::class.java, duration),
            from(Int::class.java, maxEvents), from(AdvertisingSetCallback::class.java, callback),
        )
    }
}
