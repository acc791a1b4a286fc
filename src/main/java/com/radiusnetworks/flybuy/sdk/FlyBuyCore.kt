package com.radiusnetworks.flybuy.sdk

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.radiusnetworks.flybuy.api.network.FlyBuyApi
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.data.push.FlybuyPushData
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Order
import com.radiusnetworks.flybuy.sdk.data.room.domain.toOrders
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyInitializationException
import com.radiusnetworks.flybuy.sdk.logging.loge
import java.util.UUID

/**
 * The SDK's start. The app configures it once with its context, its app token and the API's base
 * URL (a setting: the SDK names no server); the SDK config and the customer's open orders then
 * load from the server and reach their listeners.
 */
object FlyBuyCore {
    private const val KEY_APP_INSTANCE_ID = "app_instance_id"

    /**
     * Holds only the application context. It is volatile so that threads started later see what
     * configure set.
     */
    @Volatile
    private var context: Context? = null

    /**
     * Throws until configure has run.
     */
    internal val applicationContext: Context
        get() = context ?: throw FlyBuyInitializationException("FlyBuyCore", "FlyBuyCore.configure")

    /** The SDK config last loaded; all parts are null until the first load. */
    @Volatile
    var sdkConfig: SdkConfig = SdkConfig()
        internal set

    val config = ConfigManager()

    val orders = OrdersManager()

    val crashManager = CrashManager()

    fun configure(context: Context, appToken: String, apiBaseUrl: String) {
        this.context = context.applicationContext
        // Stored before the fetches because FlyBuyApi.getInstance reads these preferences.
        // commit() writes synchronously, so the values are on disk before either request starts.
        applicationContext.getSharedPreferences(FlyBuyApi.PREFS, Context.MODE_PRIVATE).edit()
            .putString(FlyBuyApi.KEY_BASE_URL, apiBaseUrl)
            .putString(FlyBuyApi.KEY_APP_TOKEN, appToken)
            .commit()
        // Both loads run in the background, and configure returns before they finish.
        config.fetch(null)
        orders.fetch()
    }

    /** One id per install, made on first use and kept. */
    @Synchronized
    fun getAppInstanceID(): UUID {
        // Synchronized so that two first calls cannot each make and store a different id.
        val prefs = applicationContext.getSharedPreferences(FlyBuyApi.PREFS, Context.MODE_PRIVATE)
        prefs.getString(KEY_APP_INSTANCE_ID, null)?.let { return UUID.fromString(it) }
        return UUID.randomUUID().also { prefs.edit().putString(KEY_APP_INSTANCE_ID, it.toString()).commit() }
    }

    /**
     * The app hands the SDK the data of each push it receives. A push of the SDK's (one with a
     * message type) reloads the config and reaches the config listeners with the config; it
     * returns whether the push was the SDK's.
     */
    fun onPushDataReceived(data: Map<String, String>): Boolean {
        // A push with no message type loads nothing and stays the app's to handle.
        val push = FlybuyPushData.from(data) ?: return false
        config.fetch(push)
        return true
    }
}

/** Holds the config listeners; each gets (config, the push that caused the load or null). */
class ConfigManager internal constructor() {
    /**
     * The push travels with the config so listeners can tell a push-caused load from a plain one.
     */
    private val changes = MutableLiveData<Pair<SdkConfig, FlybuyPushData?>>()

    /** Call on the main thread. */
    fun addConfigChangeListener(observer: Observer<Pair<SdkConfig, FlybuyPushData?>>) {
        // observeForever needs the main thread. A new listener at once gets the last delivered
        // value, if there is one.
        changes.observeForever(observer)
    }

    /** A failed load keeps the config; a push then still goes on with the config kept. */
    internal fun fetch(push: FlybuyPushData?) {
        // The success handler stores the config on the IO thread before the completion block
        // delivers it.
        executeApi(FlyBuyCore.applicationContext, { getSdkConfig() }, { it }, { response ->
            if (response is ApiSuccessResponse) FlyBuyCore.sdkConfig = response.body
        }) { loaded, error ->
            if (error != null) loge(true, "SDK config not loaded: ${error.description()}")
            // A failed load without a push delivers nothing. With a push, listeners get the kept
            // config, which is an empty SdkConfig if none has loaded yet.
            if (loaded != null || push != null) onMainThread { changes.value = FlyBuyCore.sdkConfig to push }
        }
    }
}

/** Holds the open-orders listeners; each gets the customer's open orders when they load. */
class OrdersManager internal constructor() {
    private val openOrders = MutableLiveData<List<Order>>()

    /** Call on the main thread. */
    fun addOpenOrdersChangeListener(observer: Observer<List<Order>>) {
        // observeForever needs the main thread; a new listener at once gets the last delivered
        // list.
        openOrders.observeForever(observer)
    }

    /** The loaded orders replace those in the core database before the listeners get them. */
    internal fun fetch() {
        val context = FlyBuyCore.applicationContext
        executeApi(context, { getOpenOrders() }, { it.toOrders() }, { response ->
            if (response is ApiSuccessResponse) {
                // Written on the IO thread. Listeners are told only after the replace has
                // committed.
                AppDatabase.getInstance(context).orderDao().replaceAll(*response.body.toTypedArray())
                onMainThread { openOrders.value = response.body }
            }
        }) { _, error ->
            if (error != null) loge(true, "Open orders not loaded: ${error.description()}")
        }
    }
}

// Each load reaches the listeners in turn; postValue would drop all but the last of loads that
// finish close together (a push's config behind a plain one).
private fun onMainThread(deliver: () -> Unit) {
    // Posts join the main looper's queue in call order, so values arrive in the order the loads
    // finished.
    Handler(Looper.getMainLooper()).post(deliver)
}

/** Reports exceptions the SDK catches; here they go to the log. */
class CrashManager internal constructor() {
    /**
     * Only logs; nothing is rethrown to the caller.
     */
    fun reportCrash(e: Exception) {
        loge(true, "SDK error", e)
    }
}
