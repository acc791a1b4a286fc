/*
 * Logs a message, a throwable's stack trace or both through Android's Log at a chosen priority.
 * Every public function goes through one private log function, which builds the text and picks the
 * tag.
 */
package com.radiusnetworks.flybuy.sdk.logging

import android.util.Log

// SDK logging. The tag is the logging object's class name; a message marked sdkInternal is logged
// under the SDK's own tag instead, so an app can filter the SDK's internals out of its log.

private const val SDK_TAG = "FlyBuySDK"

/**
 * An anonymous class has an empty simple name, so it also logs under the SDK tag.
 */
private fun tagOf(source: Any?, sdkInternal: Boolean): String =
    if (sdkInternal || source == null) SDK_TAG else source.javaClass.simpleName.ifEmpty { SDK_TAG }

private fun log(priority: Int, source: Any?, sdkInternal: Boolean, message: String?, throwable: Throwable?) {
    // Joins the message and the stack trace with a newline and skips whichever is null. With both
    // null, an empty line is logged.
    val text = listOfNotNull(message, throwable?.let { Log.getStackTraceString(it) }).joinToString("\n")
    // Log.println takes the priority directly, so one function serves every level.
    Log.println(priority, tagOf(source, sdkInternal), text)
}

fun Any.logv(sdkInternal: Boolean = false, message: String? = null, throwable: Throwable? = null) =
    log(Log.VERBOSE, this, sdkInternal, message, throwable)

fun Any.logd(sdkInternal: Boolean = false, message: String? = null, throwable: Throwable? = null) =
    log(Log.DEBUG, this, sdkInternal, message, throwable)

fun Any.logi(sdkInternal: Boolean = false, message: String? = null, throwable: Throwable? = null) =
    log(Log.INFO, this, sdkInternal, message, throwable)

fun Any.loge(sdkInternal: Boolean = false, message: String? = null, throwable: Throwable? = null) =
    log(Log.ERROR, this, sdkInternal, message, throwable)

/**
 * Java callers see this overload under the name logeThrowable.
 */
@JvmName("logeThrowable")
fun Any.loge(sdkInternal: Boolean, throwable: Throwable) =
    log(Log.ERROR, this, sdkInternal, null, throwable)

/**
 * ASSERT is the highest priority Log accepts.
 */
fun Any.logwtf(sdkInternal: Boolean = false, message: String? = null, throwable: Throwable? = null) =
    log(Log.ASSERT, this, sdkInternal, message, throwable)

/**
 * These non-extension forms accept a null source, which then logs under the SDK tag.
 */
fun logd(source: Any?, sdkInternal: Boolean, message: String) = log(Log.DEBUG, source, sdkInternal, message, null)

fun loge(source: Any?, sdkInternal: Boolean, message: String) = log(Log.ERROR, source, sdkInternal, message, null)

fun loge(source: Any?, sdkInternal: Boolean, throwable: Throwable) = log(Log.ERROR, source, sdkInternal, null, throwable)
