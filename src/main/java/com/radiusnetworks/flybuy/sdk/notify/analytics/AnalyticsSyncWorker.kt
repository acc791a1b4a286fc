/*
 * Runs as a WorkManager job that uploads the stored analytics events on the worker's own thread,
 * then returns success or a retry depending on the error the upload callback handed back.
 */
package com.radiusnetworks.flybuy.sdk.notify.analytics

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.data.events.LoadAndSendEvents
import com.radiusnetworks.flybuy.sdk.notify.data.events.NotifyContext
import kotlinx.coroutines.runBlocking

/** Uploads the stored analytics events; a failed upload keeps them and is retried. */
class AnalyticsSyncWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        var error: SdkError? = null
        // runBlocking holds the worker thread until the upload loop ends, so error is already set
        // when the result is chosen.
        runBlocking { LoadAndSendEvents(NotifyContext(applicationContext)) { error = it }.invoke() }
        return if (error == null) Result.success() else Result.retry()
    }
}
