package com.lornetor

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.lornetor.paymentcarddetailsform.PaymentCardDetailsFormManager

/**
 * What React Native loads: the SDK's native module and the card form's view manager.
 */
class OloPaySdkPackage : ReactPackage {
    /**
     * Exactly one module and one view manager, built anew for each context passed in.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(OloPaySdkModule(reactContext))
    }

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(PaymentCardDetailsFormManager())
    }
}
