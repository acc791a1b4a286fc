/*
 * Runs one bounded beacon scan as a WorkManager job. It starts monitoring through the shared
 * BeaconScanner, stops it on the main thread after a fixed window, and only then completes the
 * job's future. When monitoring does not start, the job succeeds at once.
 */
package com.radiusnetworks.flybuy.sdk.notify.beacon

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import com.google.common.util.concurrent.ListenableFuture

/** One periodic beacon scan: monitors the active beacon campaigns for a scan window. */
class BeaconScanWorker(context: Context, params: WorkerParameters) : ListenableWorker(context, params) {
    /**
     * The string returned from this block labels the future for debugging only.
     */
    override fun startWork(): ListenableFuture<Result> = CallbackToFutureAdapter.getFuture { completer ->
        if (BeaconScanner.instance.startMonitoring(applicationContext) {}) {
            Handler(Looper.getMainLooper()).postDelayed({
                BeaconScanner.instance.stopMonitoring(applicationContext)
                completer.set(Result.success())
            }, SCAN_WINDOW_MILLIS)
        } else {
            completer.set(Result.success())
        }
        "BeaconScanWorker"
    }

    /**
     * Stops monitoring when WorkManager stops the job before the window has passed.
     */
    override fun onStopped() = BeaconScanner.instance.stopMonitoring(applicationContext)

    companion object {
        const val SCAN_WINDOW_MILLIS = 10_000L
    }
}
