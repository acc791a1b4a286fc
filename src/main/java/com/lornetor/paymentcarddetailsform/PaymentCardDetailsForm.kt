/*
 * Wraps the library's card details control as a React Native view, inflated from a layout.
 * Enablement is forwarded to the inner control. Its validity callbacks become FormValidEvent
 * emissions, sent only when validity changes. createPaymentMethod turns the entered card details
 * into a payment method and settles a JS promise with it. Each layout request also posts a manual
 * measure-and-layout pass over the current bounds.
 */
package com.lornetor.paymentcarddetailsform

import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.selnonex.olopay.api.OloPayAPI
import com.selnonex.olopay.controls.callbacks.FormValidCallback
import com.selnonex.olopay.data.CardField
import com.selnonex.olopay.exceptions.OloPayException
import com.lornetor.R
import com.lornetor.events.FormValidEvent
import com.lornetor.extensions.rejectException
import com.lornetor.extensions.toMap

class PaymentCardDetailsForm  @JvmOverloads constructor (
    context: ThemedReactContext,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0)
    : ConstraintLayout(context, attrs, defStyleAttr), FormValidCallback {

    /**
     * Found in the inflated layout during init. All card input, validation and payment parameters
     * come from this control.
     */
    private val _cardDetails: com.selnonex.olopay.controls.PaymentCardDetailsForm

    /**
     * Only the inner control is enabled or disabled. super is not called, so this container's own
     * enabled flag stays as it is.
     */
    override fun setEnabled(enabled: Boolean) {
        _cardDetails.isEnabled = enabled
    }

    /**
     * Starts false, so an invalid form at start emits nothing, and the first valid input emits
     * true.
     */
    private var _cachedFormValidState: Boolean = false

    private fun getReactContext() : ThemedReactContext {
        // The constructor only takes a ThemedReactContext, so this cast holds.
        return context as ThemedReactContext
    }

    private fun getSurfaceId(): Int {
        return UIManagerHelper.getSurfaceId(getReactContext())
    }

    init {
        inflate(context, R.layout.rnsdk_form_view, this)
        _cardDetails = findViewById(R.id.rn_form_view)
        // Registering this view is what routes the control's input changes into onInputChanged.
        _cardDetails.setFormValidCallback(this)

        // Every global layout pass calls requestLayout, which queues the manual layout runnable
        // below.
        viewTreeObserver.addOnGlobalLayoutListener {
            this.requestLayout()
        }
    }

    /**
     * If the control yields no parameters, the promise is rejected with InvalidCardDetails and the
     * API is never called.
     */
    suspend fun createPaymentMethod(promise: Promise) {

        val paymentMethodParams = _cardDetails.getPaymentMethodParams()
        if(paymentMethodParams == null) {
            promise.reject("InvalidCardDetails", "Card details are invalid")
            return
        }

        try {
            val api = OloPayAPI()
            val method = api.createPaymentMethod(context, paymentMethodParams)
            // On success the payment method is converted with toMap before resolving. An
            // OloPayException is turned into a rejection by rejectException.
            promise.resolve(method.toMap())
        } catch(exception: OloPayException) {
            promise.rejectException(exception)
        }
    }


    override fun onInputChanged(cardFormIsValid: Boolean, invalidFields: Set<CardField>) {
        // Example: going from false to true emits true, a second valid input emits nothing, and
        // going invalid again emits false.
        if(cardFormIsValid != _cachedFormValidState) {
            _cachedFormValidState = cardFormIsValid
            FormValidEvent(getSurfaceId(), id, cardFormIsValid).emit(getReactContext())
        }
    }

    // Measures and lays out the view again using its current bounds
    private val mLayoutRunnable = Runnable {
        measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    /**
     * After the normal request, the runnable measures the view at exactly its current width and
     * height and lays it out at its current position.
     */
    override fun requestLayout() {
        super.requestLayout()

        // Schedule a manual measure and layout pass
        post(mLayoutRunnable)
    }
}
