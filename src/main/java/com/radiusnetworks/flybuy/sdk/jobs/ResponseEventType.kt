/*
 * Enumerates three response outcomes: failure, success and no connection.
 */
package com.radiusnetworks.flybuy.sdk.jobs

enum class ResponseEventType {
    FAILED, SUCCESS, NO_CONNECTION
}
