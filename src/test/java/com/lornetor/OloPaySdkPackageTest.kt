/*
 * Tests the React Native package under Robolectric by building its card form view manager and
 * native module against a ReactHost. The tests drive the form by typing into its fields, then
 * check props, form-complete events and the promises from createPaymentMethod. createView
 * registers each form in the host under its tag, and createPaymentMethod finds the form by that
 * tag, so a tag with no created view is rejected.
 */
package com.lornetor

import android.widget.EditText
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.lornetor.paymentcarddetailsform.PaymentCardDetailsForm
import com.lornetor.paymentcarddetailsform.PaymentCardDetailsFormManager
import com.facebook.react.uimanager.ReactStylesDiffMap
import com.selnonex.olopay.data.CardField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.selnonex.olopay.controls.PaymentCardDetailsForm as CardForm

@RunWith(RobolectricTestRunner::class)
class OloPaySdkPackageTest {
    private val host = ReactHost()
    private val sdkPackage = OloPaySdkPackage()
    /**
     * single throws unless exactly one view manager has that name, and the next line likewise
     * needs exactly one native module.
     */
    private val manager = sdkPackage.createViewManagers(host.context).single { it.name == "PaymentCardDetailsForm" }
        as PaymentCardDetailsFormManager
    private val module = sdkPackage.createNativeModules(host.context).single() as OloPaySdkModule

    private fun CardForm.type(field: CardField, text: String) = findViewWithTag<EditText>(field).setText(text)

    /**
     * Only the number varies between calls. The card test expects the other values back as 12,
     * 2040 and 10001.
     */
    private fun fill(form: PaymentCardDetailsForm, number: String) {
        val cardForm = form.findViewById<CardForm>(R.id.rn_form_view)!!
        cardForm.type(CardField.CardNumber, number)
        cardForm.type(CardField.Expiration, "12/40")
        cardForm.type(CardField.Cvv, "123")
        cardForm.type(CardField.PostalCode, "10001")
    }

    /**
     * Calls the module, then idles the main looper until the promise settles or await's wait runs
     * out.
     */
    private fun createPaymentMethod(tag: Int) = RecordingPromise().also { module.createPaymentMethod(tag, it.promise) }.await()

    @Test
    fun isEnabledPropDisablesAndNullEnablesTheForm() {
        val form = host.createView<PaymentCardDetailsForm>(manager, 2, JavaOnlyMap.of("isEnabled", false))
        val cardForm = form.findViewById<CardForm>(R.id.rn_form_view)!!
        assertFalse(cardForm.isEnabled)
        assertFalse(cardForm.findViewWithTag<EditText>(CardField.Cvv).isEnabled)
        // A null prop enables the form again, so null is read as the enabled default, not as
        // false.
        manager.updateProperties(form, ReactStylesDiffMap(JavaOnlyMap.of("isEnabled", null)))
        assertTrue(cardForm.findViewWithTag<EditText>(CardField.Cvv).isEnabled)
    }

    @Test
    fun formCompleteEventIsSentOnlyWhenValidityFlips() {
        val form = host.createView<PaymentCardDetailsForm>(manager, 4, JavaOnlyMap())
        // A valid card makes the form valid and sends the first event, with true. The other valid
        // postal code keeps the form valid and sends nothing. A one-digit CVV makes the form
        // invalid and sends the second event, with false.
        fill(form, "4242424242424242")
        form.findViewById<CardForm>(R.id.rn_form_view)!!.type(CardField.PostalCode, "10002")
        form.findViewById<CardForm>(R.id.rn_form_view)!!.type(CardField.Cvv, "1")
        assertEquals(listOf("onFormCompleteEvent", "onFormCompleteEvent"), host.events.map { it.eventName })
        assertEquals(listOf(true, false), host.events.map { it.data()!!.getBoolean("isValid") })
        assertEquals(4, host.events[0].viewTag)
        assertTrue(manager.exportedCustomDirectEventTypeConstants!!.containsKey(host.events[0].eventName))
    }

    @Test
    fun createPaymentMethodResolvesWithTheCreatedCard() {
        module.initialize(JavaOnlyMap.of("productionEnvironment", false, "freshSetup", true), RecordingPromise().promise)
        fill(host.createView(manager, 6, JavaOnlyMap()), "378282246310005")
        val result = createPaymentMethod(6).value as ReadableMap
        assertTrue(result.getString("id")!!.startsWith("pm_"))
        assertEquals("0005", result.getString("last4"))
        assertEquals("Amex", result.getString("cardType"))
        assertEquals("12", result.getString("expMonth"))
        assertEquals("2040", result.getString("expYear"))
        assertEquals("10001", result.getString("postalCode"))
        assertEquals("", result.getString("countryCode"))
        assertFalse(result.getBoolean("isDigitalWallet"))
        assertFalse(result.getBoolean("productionEnvironment"))

        // Without freshSetup, calling initialize again keeps the earlier environment, so the card
        // is still made in Test. With freshSetup and no option, the default gives Production.
        module.initialize(JavaOnlyMap.of("productionEnvironment", true), RecordingPromise().promise)
        assertFalse((createPaymentMethod(6).value as ReadableMap).getBoolean("productionEnvironment"))
        module.initialize(JavaOnlyMap.of("freshSetup", true), RecordingPromise().promise)
        assertTrue((createPaymentMethod(6).value as ReadableMap).getBoolean("productionEnvironment"))
        // A null option takes its default as a missing one does.
        module.initialize(JavaOnlyMap.of("productionEnvironment", null, "freshSetup", true), RecordingPromise().promise)
        assertTrue((createPaymentMethod(6).value as ReadableMap).getBoolean("productionEnvironment"))
    }

    @Test
    fun invalidDetailsOrAnUnknownTagRejectWithoutCallingTheService() {
        // This number differs from a valid one only in its last digit, and the form judges it
        // invalid. Tag 9 was never created, so the host's resolveView throws and the module
        // rejects with that message.
        fill(host.createView(manager, 8, JavaOnlyMap()), "4242424242424241")
        val promise = createPaymentMethod(8)
        assertEquals("InvalidCardDetails", promise.code)
        assertEquals("Card details are invalid", promise.message)
        val unknown = createPaymentMethod(9)
        assertEquals("ViewNotFound", unknown.code)
        assertEquals("Trying to resolve view with tag 9 which doesn't exist", unknown.message)
    }
}
