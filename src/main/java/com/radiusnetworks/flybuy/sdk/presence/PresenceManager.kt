package com.radiusnetworks.flybuy.sdk.presence

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder
import java.util.UUID

/**
 * The SDK's presence start: the app configures it with its context and presence UUID, creates
 * locators, and starts and stops advertising one through [PresenceService]. What happens then is
 * reported through [onStarted], [onStopped], [onError] and [onEvent].
 */
class PresenceManager private constructor(unit: Unit) : PresenceServiceInterface {
    companion object : SingletonHolder<PresenceManager, Unit>(::PresenceManager) {
        internal const val EXTRA_START_ADVERTISING = "extra_presence_service_start_advertising"
        internal const val EXTRA_STOP_ADVERTISING = "extra_presence_service_stop_advertising"
    }

    /**
     * Set by configure. stop or start before any configure throws, because this is still
     * uninitialized.
     */
    private lateinit var context: Context

    private var locatorFactory: PresenceLocatorFactory? = null

    /** Called once advertising has started. */
    var onStarted: (() -> Unit)? = null

    /** Called once advertising has stopped and the service has left the foreground. */
    var onStopped: (() -> Unit)? = null

    /** Called when advertising cannot start, or stops because Bluetooth turned off. */
    var onError: ((PresenceError) -> Unit)? = null

    /** Called with the byte a central writes to the identifier characteristic. */
    var onEvent: ((Byte) -> Unit)? = null

    /** The locator being advertised: the one the locator factory holds. */
    val active: PresenceLocator?
        get() = locatorFactory?.locator

    /** Sets the context that starts [PresenceService] and the presence UUID of new locators. */
    fun configure(context: Context, presenceUuid: UUID) {
        this.context = context.applicationContext
        // A new configuration makes a new factory, so any active locator is dropped with the old
        // one.
        locatorFactory = PresenceLocatorFactory(presenceUuid, this)
    }

    /** Creates a locator of an 8-byte identifier and a payload of at most 32 bytes. */
    fun createLocator(
        presenceIdentifier: ByteArray,
        payload: String?,
        callback: (locator: PresenceLocator?, error: PresenceError?) -> Unit,
    ) = checkNotNull(locatorFactory) { "PresenceManager is not configured" }
        .createLocator(presenceIdentifier, payload, callback)

    /** Makes [locator] the active one and starts the foreground service that advertises it. */
    fun start(locator: PresenceLocator) {
        checkNotNull(locatorFactory) { "PresenceManager is not configured" }.locator = locator
        // From O on, this starts a foreground service, which must then call startForeground within
        // a few seconds or the system stops the app.
        ContextCompat.startForegroundService(context, serviceIntent(EXTRA_START_ADVERTISING))
    }

    /** Asks the service to stop advertising and leave the foreground. */
    fun stop() {
        context.startService(serviceIntent(EXTRA_STOP_ADVERTISING))
    }

    private fun serviceIntent(extra: String) =
        Intent(context, PresenceService::class.java).putExtra(extra, true)

    /**
     * These only forward to the app's callbacks; a null callback drops the report.
     */
    internal fun notifyStarted() {
        onStarted?.invoke()
    }

    internal fun notifyStopped() {
        // The locator is cleared before onStopped runs, so the callback already sees active as
        // null.
        locatorFactory?.locator = null
        onStopped?.invoke()
    }

    internal fun notifyError(error: PresenceError) {
        onError?.invoke(error)
    }

    internal fun notifyEvent(value: Byte) {
        onEvent?.invoke(value)
    }
}
