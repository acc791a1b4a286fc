/*
 * A started, unbound service whose intent extras switch beacon monitoring on or off through the
 * shared BeaconScanner.
 */
package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.app.Service
import android.content.Intent
import android.os.IBinder

/** Beacon monitoring on devices before Android 8, started and stopped by intent extras. */
class BeaconService : Service() {
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.getBooleanExtra("extra_beacon_service_start_scanning", false) == true) {
            BeaconScanner.instance.startMonitoring(this) {}
        }
        // Both extras can be set on one intent. Monitoring then starts, is stopped at once, and
        // the service ends.
        if (intent?.getBooleanExtra("extra_beacon_service_stop_scanning", false) == true) {
            BeaconScanner.instance.stopMonitoring(this)
            stopSelf()
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    companion object
}
