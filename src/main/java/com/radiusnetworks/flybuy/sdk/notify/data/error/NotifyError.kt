/*
 * Wraps a NotifyErrorType as a FAILED response error. It stores the type's description as a
 * one-item list under "error", and description() returns that same text.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.error

import com.radiusnetworks.flybuy.sdk.data.common.GenericSdkError
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType

class NotifyError(
    errorType: NotifyErrorType
) : GenericSdkError<NotifyErrorType>(
    jobEventType = ResponseEventType.FAILED,
    errorType = errorType,
    errors = mapOf("error" to listOf(errorType.description))
) {
    /**
     * Error description
     */
    override fun description(): String {
        return errorType.description
    }
}
