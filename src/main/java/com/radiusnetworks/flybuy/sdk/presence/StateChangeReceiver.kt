package com.radiusnetworks.flybuy.sdk.presence

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Follows Bluetooth turning off and on while [service] runs: turning off stops the advertising and
 * tells the app that Bluetooth is disabled; turning on starts the active locator again.
 */
internal class StateChangeReceiver(private val service: PresenceService) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // ERROR is the default, so an intent without a state matches neither branch.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
            BluetoothAdapter.STATE_TURNING_OFF -> {
                service.stopAdvertising()
                PresenceManager.getInstance().notifyError(
                    error = PresenceError(errorType = PresenceErrorType.BLUETOOTH_IS_DISABLED)
                )
            }
            // Restarts only while a locator is still active, so after a stop it stays off.
            BluetoothAdapter.STATE_ON ->
                if (PresenceManager.getInstance().active != null) service.startAdvertising()
        }
    }
}
