package com.lornetor.examples

import android.os.Looper
import android.widget.EditText
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.Promise
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.lornetor.OloPaySdkModule
import com.lornetor.OloPaySdkPackage
import com.lornetor.R
import com.lornetor.ReactHost
import com.lornetor.data
import com.lornetor.proxy
import com.lornetor.paymentcarddetailsform.PaymentCardDetailsForm
import com.lornetor.paymentcarddetailsform.PaymentCardDetailsFormManager
import com.selnonex.olopay.data.CardField
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.selnonex.olopay.controls.PaymentCardDetailsForm as CardForm

/** Example: plays React Native's part for the card form: loads the package, creates the form through
 * its manager with props, types a card, and asks the module for the payment method, printing each
 * event and each promise's result. */
@RunWith(RobolectricTestRunner::class)
class CardFormExample {
    /**
     * Counts calls on the printing promises. The final wait stops at 3: initialize plus the two
     * createPaymentMethod calls.
     */
    private var answers = 0

    /**
     * Each method call on this Promise, such as resolve or reject, prints its name and arguments,
     * counts as one answer, and returns null.
     */
    private fun printingPromise(call: String): Promise = proxy { name, args ->
        println("$call: $name(${args.joinToString()})")
        answers++
        null
    }

    @Test
    fun run() {
        // React Native's part: a context whose event dispatcher prints each event as JavaScript gets it.
        val host = ReactHost()
        host.onEvent = { println("event to view ${it.viewTag}: ${it.eventName} ${it.data()}") }
        val context = host.context

        val sdkPackage = OloPaySdkPackage()
        val module = sdkPackage.createNativeModules(context).single() as OloPaySdkModule
        val manager = sdkPackage.createViewManagers(context).single() as PaymentCardDetailsFormManager
        println("package: module ${module.name}, view manager ${manager.name}, events ${manager.exportedCustomDirectEventTypeConstants}")
        // productionEnvironment false selects the test environment. freshSetup is absent, so its
        // default applies.
        module.initialize(JavaOnlyMap.of("productionEnvironment", false), printingPromise("initialize"))

        // Tag 10 is the tag later passed to createPaymentMethod.
        val form = host.createView<PaymentCardDetailsForm>(manager, 10, JavaOnlyMap.of("isEnabled", false))
        val cardForm = form.findViewById<CardForm>(R.id.rn_form_view)!!
        println("created view 10 with isEnabled=false: form enabled=${cardForm.isEnabled}")
        // A null value in the props diff, printed to show what the form does when the prop is
        // cleared.
        manager.updateProperties(form, ReactStylesDiffMap(JavaOnlyMap.of("isEnabled", null)))
        println("isEnabled=null: form enabled=${cardForm.isEnabled}")

        fun type(field: CardField, text: String) {
            // Each EditText is found by its CardField tag.
            cardForm.findViewWithTag<EditText>(field).setText(text)
            println("typed $field '$text'")
        }
        // One digit off from the number typed later, so the first request sees a number that fails
        // the card checksum.
        type(CardField.CardNumber, "4242 4242 4242 4241")
        type(CardField.Expiration, "08/31")
        type(CardField.Cvv, "123")
        type(CardField.PostalCode, "60601")
        module.createPaymentMethod(10, printingPromise("createPaymentMethod(10) with a wrong number"))
        // Lets the module's main-thread coroutine run and read the form before the number is
        // retyped.
        shadowOf(Looper.getMainLooper()).idle()

        type(CardField.CardNumber, "4242 4242 4242 4242")
        module.createPaymentMethod(10, printingPromise("createPaymentMethod(10)"))
        // The SDK calls the payment service off the main thread; let the main looper run until it answers.
        val end = System.currentTimeMillis() + 10_000
        // Bounded at 10 s, so a payment service that never answers cannot hang the run. The sleep
        // gives other threads time to answer.
        while (answers < 3 && System.currentTimeMillis() < end) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    }
}
