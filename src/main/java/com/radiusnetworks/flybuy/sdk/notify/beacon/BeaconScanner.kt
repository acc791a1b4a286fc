/*
 * Controls Bluetooth LE beacon scanning for active beacon campaigns. startBeaconScan schedules a
 * periodic WorkManager job on API 26 and up, or sends a start intent to BeaconService on older
 * devices; cancelScanWorker undoes whichever path applies. startMonitoring builds scan filters
 * from active beacon campaigns and starts a low-power scan that reports to the shared
 * BeaconScanCallback, and stopMonitoring stops that same callback. processedCallback is set by
 * startMonitoring, cleared by stopMonitoring, and invoked by the scan callback after each result.
 */
package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.sdk.logging.logd
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.model.NotifyBeaconRegion
import com.radiusnetworks.flybuy.sdk.util.hasBluetoothScanPermission
import java.util.concurrent.TimeUnit

/**
 * Beacon scanner for starting the beacon scan WorkManager worker,
 * or the beacon service on devices below Android 26 (8.0),
 * and for scanning for beacons directly.
 */
internal class BeaconScanner {
    /**
     * One scanCallback instance is kept so that stopScan in stopMonitoring is given the same
     * object that startScan registered; otherwise the running scan would not be stopped.
     */
    companion object {
        internal val instance = BeaconScanner()
        private val scanCallback = BeaconScanCallback()
        internal var processedCallback: (() -> Unit)? = null
    }

    /**
     * Enqueues the periodic beacon scan worker, or starts the beacon service on older devices.
     */
    fun startBeaconScan(context: Context) {
        // Without Bluetooth scan permission, neither the worker nor the service is touched.
        if (!context.hasBluetoothScanPermission()) return

        val notifyManager = NotifyManager.getInstance()

        val noActiveCampaigns = notifyManager.notifyOperation.getActiveCampaigns().isEmpty()

        // Any active campaign, of any region type, is enough to pass this check.
        if (noActiveCampaigns) return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (NotifyManager.getInstance().notifyOperation.getActiveCampaigns().isEmpty()) {
                logd(this, true, "No untriggered beacon campaigns. Skipping starting beacon scan worker.")
            }
            else {
                logd(this, true, "Enqueuing beacon scan worker...")
                // The job repeats every 15 minutes and may run in the last 5 minutes of each
                // period. A zero initial delay lets the first run start right away.
                val beaconScanWorkRequest =
                    PeriodicWorkRequestBuilder<BeaconScanWorker>(
                        repeatInterval = 15, TimeUnit.MINUTES,
                        flexTimeInterval = 5, TimeUnit.MINUTES
                    )
                        .setInitialDelay(0, TimeUnit.MINUTES)
                        .addTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK")
                        .build()

                // Because of the unique name and CANCEL_AND_REENQUEUE, calling this again replaces
                // the scheduled job instead of adding a second one. The tag added above is what
                // cancelScanWorker looks up.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    "FLYBUY_NOTIFY_BEACON_SCAN_WORK",
                    ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
                    beaconScanWorkRequest
                )
            }
        }
        else {
            // A failure to start the service is logged and not rethrown.
            try {
                val intent = Intent(context, BeaconService::class.java)
                intent.putExtra("extra_beacon_service_start_scanning", true)
                context.startService(intent)
            } catch (e: Exception) {
                loge(BeaconService, true, e)
            }
        }
    }

    /**
     * Stops monitoring all triggered and untriggered beacon campaigns.
     *
     */
    @SuppressLint("MissingPermission")
    fun stopMonitoring(context: Context) {

        logd(this, true, "Stopping Notify beacon monitoring...")
        // This is cleared before any early return. Even if the adapter is missing or off, later
        // scan results will no longer invoke the callback that startMonitoring stored.
        processedCallback = null

        var bluetoothAdapter: BluetoothAdapter? = null

        if (context.hasBluetoothScanPermission()) {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager.adapter
        }

        // Returns without calling stopScan when permission is missing, there is no adapter, or
        // Bluetooth is off.
        val enabledAdapter = bluetoothAdapter?.takeIf { it.isEnabled } ?: return

        enabledAdapter.bluetoothLeScanner.stopScan(scanCallback)
    }

    /**
     * Cancels the beacon scan worker, or stops the beacon service scan on older devices.
     *
     */
    @SuppressLint("MissingPermission")
    fun cancelScanWorker(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // get() blocks until the WorkManager query finishes. Cancelling happens only when at
            // least one job carries the tag.
            val workerCount = WorkManager.getInstance(context)
                .getWorkInfosByTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK").get().size

            if (workerCount > 0) {
                logd(this, true, "Stopping beacon scan worker...")
                WorkManager.getInstance(context).cancelAllWorkByTag("FLYBUY_NOTIFY_BEACON_SCAN_WORK")
            }
        }
        else {
            try {
                val intent = Intent(context, BeaconService::class.java)
                intent.putExtra("extra_beacon_service_stop_scanning", true)
                context.startService(intent)
            } catch (e: Exception) {
                loge(BeaconService, true, e)
            }
        }
    }

    /**
     * Starts monitoring for all triggered and untriggered beacon campaigns.
     *
     * Returns true if the scan was started.
     */
    fun startMonitoring(context: Context, processedCallback: () -> Unit): Boolean {
        logd(this, true, "Starting Notify beacon monitoring...")

        // Only beacon-type campaigns that have a beaconUUID become regions. beaconMajor is passed
        // through as is and may be null, matching any major.
        val beaconRegions = NotifyManager
            .getInstance().notifyOperation.getActiveCampaigns().mapNotNull { campaign ->
                campaign.beaconUUID?.let {
                    when (campaign.regionType) {
                        NotifyCampaignRegionType.beacon -> NotifyBeaconRegion(campaign.id, it, campaign.beaconMajor)
                        else -> null
                    }
                }
            }

        val scanFilters = beaconRegions.map { it.toScanFilter() }

        var bluetoothAdapter: BluetoothAdapter? = null

        if (context.hasBluetoothScanPermission()) {
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
            bluetoothAdapter = bluetoothManager.adapter
        }

        // Each of these cases returns false and leaves processedCallback as it was.
        if (context.hasBluetoothScanPermission().not()
            || scanFilters.isEmpty()
            || bluetoothAdapter == null
            || bluetoothAdapter.isEnabled.not()) {
            logd(
                this,
                true,
                "No permissions, beacon filters, or adapter disabled."
            )
            return false
        }

        // The callback is stored before startScan, so results that arrive right after the scan
        // starts can already invoke it.
        BeaconScanner.processedCallback = processedCallback

        // SCAN_MODE_LOW_POWER favours battery use over how quickly beacons are seen.
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_POWER)
            .build()

        bluetoothAdapter.bluetoothLeScanner.startScan(scanFilters, settings, scanCallback)
        // True only means startScan was called, not that any beacon was found.
        return true
    }
}
