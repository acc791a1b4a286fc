package com.radiusnetworks.flybuy.sdk.notify

import android.location.Location
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyError
import com.radiusnetworks.flybuy.sdk.notify.data.error.NotifyErrorType
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Stores the last location Play services reports, then resumes the waiting sync. */
internal class LastLocationListener(
    private val notifyManager: NotifyManager,
    private val continuation: Continuation<Unit?>,
) : OnCompleteListener<Location> {
    override fun onComplete(task: Task<Location>) {
        // A failed lookup leaves the previous lastKnownLocation in place.
        if (task.isSuccessful) {
            notifyManager.lastKnownLocation = task.result
        }
        // Resumes whether or not the task succeeded, so the waiting sync never stays suspended on
        // a failed lookup.
        continuation.resume(null)
    }
}

/** Resumes the waiting sync with the sites request's error, or null when it succeeded. */
internal class SitesResultCallback(
    @Suppress("UNUSED_PARAMETER") notifyManager: NotifyManager,
    private val continuation: Continuation<SdkError?>,
) : (SdkError?) -> Unit {
    override fun invoke(error: SdkError?) = continuation.resume(error)
}

/**
 * One sync: with the Notify config from the SDK config, locates the device and syncs; without
 * one, Notify is not enabled. The callback gets the outcome.
 */
internal class SyncCoroutine(
    private val force: Boolean,
    private val notifyManager: NotifyManager,
    private val callback: ((SdkError?) -> Unit)?,
) {
    suspend fun invoke() {
        val config = notifyManager.config
        // Without a config there is no location lookup; the callback gets NOT_ENABLED at once.
        val error = if (config == null) {
            NotifyError(NotifyErrorType.NOT_ENABLED)
        } else {
            notifyManager.getLocationAndSync(force, config)
        }
        // With no callback the outcome, error or success, is dropped.
        callback?.invoke(error)
    }
}
