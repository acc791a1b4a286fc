/*
 * Wraps a PickupErrorType as a failed-response SDK error, using its description both as the sole
 * entry under the "error" key and as description().
 */
package com.radiusnetworks.flybuy.sdk.pickup.data.error

import com.radiusnetworks.flybuy.sdk.data.common.GenericSdkError
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

class PickupError(errorType: PickupErrorType) : GenericSdkError<PickupErrorType>(
    jobEventType = ResponseEventType.FAILED,
    errorType = errorType,
    errors = mapOf("error" to listOf(errorType.description))
) {
    override fun description(): String {
        return errorType.description
    }
}
