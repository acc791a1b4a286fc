package com.radiusnetworks.flybuy.sdk.livestatus

import android.content.Context

import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.pickup.PickupManager
import com.radiusnetworks.flybuy.sdk.util.SingletonHolder

/**
 * The Unit parameter matches the constructor shape SingletonHolder expects, so the companion can
 * build the single instance.
 */
class LiveStatusManager private constructor(unit: Unit) {

    /**
     * A property that contains the Android [Context] that is gathered during initialization.
     */
    lateinit var applicationContext: Context

    /**
     * A function where the required properties are injected to the manager
     * and initialization logic is performed in that scope.
     */
    fun configure(context: Context) {
        try {
            // Set before the notifier is registered, because the notifier reads this lateinit
            // property each time it runs.
            applicationContext = context.applicationContext

            // Configure the live status notification updater with the given context
            PickupManager.getInstance()
                .configureLiveStatusNotificationUpdater(LiveStatusNotifier(context, this))
        } catch (e: Exception) {
            // Report any crash
            FlyBuyCore.crashManager.reportCrash(e)

            // Rethrow the exception so the app can handle the error.
            throw e
        }
    }

    companion object : SingletonHolder<LiveStatusManager, Unit>(::LiveStatusManager)
}
