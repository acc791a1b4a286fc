package com.lornetor

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.IllegalViewOperationException
import com.facebook.react.uimanager.UIManagerHelper
import com.lornetor.extensions.getBoolean
import com.lornetor.paymentcarddetailsform.PaymentCardDetailsForm
import com.selnonex.olopay.api.OloPayAPI
import com.selnonex.olopay.data.OloPayEnvironment
import com.selnonex.olopay.data.SetupParameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * The native module JavaScript calls: sets the SDK up and creates the payment method of a card
 * form given its view tag.
 */
class OloPaySdkModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
    /**
     * SupervisorJob keeps one failed launch from cancelling the others. Main, because the views
     * are resolved and used on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun getName(): String {
        return Name
    }

    /**
     * options: productionEnvironment (default true) and freshSetup (default false).
     */
    @ReactMethod
    fun initialize(options: ReadableMap, promise: Promise) {
        // A missing key counts as true, so callers must pass false to get the test environment.
        val environment = if (options.getBoolean("productionEnvironment", true)) OloPayEnvironment.Production
            else OloPayEnvironment.Test
        OloPayAPI.setup(SetupParameters(environment, options.getBoolean("freshSetup", false)))
        // Resolves with null as soon as setup returns.
        promise.resolve(null)
    }

    @ReactMethod
    fun createPaymentMethod(viewTag: Int, promise: Promise) {
        // @ReactMethod calls arrive off the main thread, so the work moves to the main-thread
        // scope.
        scope.launch {
            // The bridge's UI manager throws for a tag that holds no view; Fabric's returns null.
            val form = try {
                UIManagerHelper.getUIManagerForReactTag(reactApplicationContext, viewTag)
                    ?.resolveView(viewTag) as? PaymentCardDetailsForm
            } catch (e: IllegalViewOperationException) {
                promise.reject("ViewNotFound", e.message, e)
                return@launch
            }
            if (form == null) {
                promise.reject("ViewNotFound", "No card form has view tag $viewTag")
                return@launch
            }
            // The promise is handed on, and the form resolves or rejects it.
            form.createPaymentMethod(promise)
        }
    }

    companion object {
        const val Name = "OloPaySdk"
    }
}
