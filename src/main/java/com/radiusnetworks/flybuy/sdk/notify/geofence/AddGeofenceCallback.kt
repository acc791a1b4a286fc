/*
 * Success callback for one geofence add task: it logs the added geofence's request id, then
 * resumes the waiting coroutine with null.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.Geofence
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.logd
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AddGeofenceCallback(
    private val task: Task<Void>,
    private val geofence: Geofence,
    private val continuation: Continuation<Exception?>
) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        task.logd(false, "Geofence added: ${geofence.requestId}")
        // A null result means no error; an Exception resumed through the same continuation would
        // mean failure.
        continuation.resume(null)
    }
}
