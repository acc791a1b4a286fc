/*
 * Success listener that addGeofenceV1 attaches to its add task: it logs the geofence's request id
 * and resumes the suspended call with null.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.location.Geofence
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.logd
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AddGeofenceCompletion(
    private val task: Task<Void>,
    private val geofence: Geofence,
    private val continuation: Continuation<Exception?>
) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        this.task.logd(false, "Geofence added: ${this.geofence.requestId}")
        // The failure listener on the same task resumes with the exception instead, so the caller
        // sees exactly one outcome.
        this.continuation.resume(null)
    }
}
