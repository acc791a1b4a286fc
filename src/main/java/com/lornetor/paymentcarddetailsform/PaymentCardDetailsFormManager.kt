/*
 * Registers the form with React Native as "PaymentCardDetailsForm" and creates a new form for each
 * view instance. It exposes FormValidEvent as a direct event whose registration name equals the
 * event name, and maps the isEnabled prop onto the view.
 */
package com.lornetor.paymentcarddetailsform

import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.lornetor.events.FormValidEvent

class PaymentCardDetailsFormManager : SimpleViewManager<PaymentCardDetailsForm>() {
    override fun getName(): String {
        return "PaymentCardDetailsForm"
    }

    override fun getExportedCustomDirectEventTypeConstants(): Map<String, Any> {
        return MapBuilder.of(
            FormValidEvent.Name, MapBuilder.of("registrationName", FormValidEvent.Name)
        )
    }

    override fun createViewInstance(context: ThemedReactContext): PaymentCardDetailsForm {
        return PaymentCardDetailsForm(context)
    }

    @ReactProp(name = "isEnabled")
    fun setEnabled(view: PaymentCardDetailsForm, isEnable: Boolean?) {
        // A null isEnabled enables the form.
        view.isEnabled = isEnable ?: true
    }
}
