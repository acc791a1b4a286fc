package com.radiusnetworks.flybuy.sdk.data.common

import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType
import java.io.IOException

/** An error the SDK hands to a callback: its outcome kind and messages by key. */
open class SdkError(
    val jobEventType: ResponseEventType,
    val errors: Map<String, List<String>>
) {
    /**
     * Messages of one key are joined with ", " and keys with "; ". For example, {"error": ["HTTP
     * 500"]} gives "error: HTTP 500".
     */
    open fun description(): String =
        errors.entries.joinToString("; ") { (key, messages) -> "$key: ${messages.joinToString()}" }

    /**
     * Subclasses print their own class name here.
     */
    override fun toString(): String = "${javaClass.simpleName}($jobEventType, ${description()})"
}

/** An SdkError of one kind of a feature's error types. */
open class GenericSdkError<T>(
    jobEventType: ResponseEventType,
    val errorType: T,
    errors: Map<String, List<String>>
) : SdkError(jobEventType, errors)

/** A failed connection (an I/O error) is NO_CONNECTION; anything else FAILED. */
fun Throwable.toSdkError(): SdkError = SdkError(
    if (this is IOException) ResponseEventType.NO_CONNECTION else ResponseEventType.FAILED,
    mapOf("error" to listOf(message ?: javaClass.simpleName))
)
