/*
 * Success listener for a geofence removal task; it only logs the removed request ids and resumes
 * no coroutine.
 */
package com.radiusnetworks.flybuy.sdk.notify.geofence

import com.google.android.gms.tasks.Task
import com.radiusnetworks.flybuy.sdk.logging.logd

class RemoveGeofencesCompletion(
    private val task: Task<Void>,
    private val requestIds: ArrayList<String>,
) : (Void?) -> Unit {
    override fun invoke(v: Void?) {
        this.task.logd(true, "Geofence removed for requestIds: ${this.requestIds}")
    }
}
