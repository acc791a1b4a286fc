/*
 * Failure listener for a geofence task: it logs the exception and resumes the suspended caller
 * with it, so the failure becomes the call's return value.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.loge
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

class AddGeofenceFailureListener(
    private val task: Task<*>,
    private val continuation: Continuation<Exception?>
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        this.task.loge(false, exception)
        // addGeofences turns a non-null result into an SdkError, clears its add state and stops
        // adding further sites.
        continuation.resume(exception)
    }
}
