/*
 * Tests the card details form through its FormValidCallback. inputs records every onInputChanged
 * call with its invalid fields, and flips records only changes of overall validity. Text goes into
 * each EditText found by its CardField tag. invalidAfter reads the invalid set from the latest
 * call, so each check sees the form right after one edit.
 */
package com.selnonex.olopay.controls

import android.widget.EditText
import com.selnonex.olopay.controls.callbacks.FormValidCallback
import com.selnonex.olopay.data.CardField
import com.selnonex.olopay.internal.data.PaymentMethodParams
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaymentCardDetailsFormTest {
    private val form = PaymentCardDetailsForm(RuntimeEnvironment.getApplication())
    private val inputs = mutableListOf<Pair<Boolean, Set<CardField>>>()
    private val flips = mutableListOf<Boolean>()

    init {
        form.setFormValidCallback(object : FormValidCallback {
            override fun onInputChanged(isValid: Boolean, invalidFields: Set<CardField>) {
                inputs.add(isValid to invalidFields)
            }

            override fun onValidStateChanged(isValid: Boolean, invalidFields: Set<CardField>) {
                flips.add(isValid)
            }
        })
    }

    private fun type(field: CardField, text: String) = form.findViewWithTag<EditText>(field).setText(text)

    private fun invalidAfter(field: CardField, text: String): Set<CardField> {
        type(field, text)
        return inputs.last().second
    }

    @Test
    fun eachFieldIsValidatedAndEveryChangeIsReported() {
        // Registering the callback reports once, before any typing, with the form invalid and
        // every field listed.
        assertEquals(false to CardField.values().toSet(), inputs.single())
        type(CardField.CardNumber, "4242 4242 4242 4242")
        type(CardField.Expiration, "12/40")
        type(CardField.Cvv, "123")
        type(CardField.PostalCode, "10001")
        // The form turns valid only with the fourth field, and flips records that one change.
        assertEquals(listOf(false, false, false, true), inputs.drop(1).map { it.first })
        assertEquals(listOf(true), flips)
        val params = form.getPaymentMethodParams() as PaymentMethodParams
        val card = params.params.toParamMap()["card"] as Map<*, *>
        // The spaces are stripped from the number, and 12/40 is split into month 12 and year 2040.
        assertEquals(mapOf("number" to "4242424242424242", "exp_month" to 12, "exp_year" to 2040, "cvc" to "123"), card)

        // A field turning invalid again flips the form back, once.
        type(CardField.PostalCode, "")
        type(CardField.PostalCode, " ")
        // The empty and the blank postal code are both invalid, so the second edit leaves validity
        // unchanged and adds no second false.
        assertEquals(listOf(true, false), flips)
        assertNull(form.getPaymentMethodParams())
        type(CardField.PostalCode, "10001")
        assertEquals(listOf(true, false, true), flips)
        assertNotNull(form.getPaymentMethodParams())
    }

    @Test
    fun numberNeedsLuhnAndAKnownBrandOfTheRightLength() {
        // The other fields are still empty and invalid, so subtracting OTHERS isolates the number.
        // 4242424242424241 fails Luhn. The 12-digit number passes Luhn (sum 60) but is too short.
        // 9999999999999995 passes Luhn (sum 140) but matches no brand.
        assertEquals(setOf(CardField.CardNumber), invalidAfter(CardField.CardNumber, "4242424242424241") - OTHERS)
        assertEquals(setOf(CardField.CardNumber), invalidAfter(CardField.CardNumber, "424242424242") - OTHERS)
        assertEquals(setOf(CardField.CardNumber), invalidAfter(CardField.CardNumber, "9999999999999995") - OTHERS)
        assertEquals(emptySet<CardField>(), invalidAfter(CardField.CardNumber, "5555555555554444") - OTHERS)
    }

    @Test
    fun expirationMustBeAMonthNotPast() {
        val now = Calendar.getInstance()
        val month = now.get(Calendar.MONTH) + 1
        val year = now.get(Calendar.YEAR) % 100
        val thisMonth = "%02d/%02d".format(month, year)
        // The previous month wraps January to December of the year before, so for 01/30 it is
        // 12/29.
        val lastMonth = if (month == 1) "12/%02d".format(year - 1) else "%02d/%02d".format(month - 1, year)
        assertEquals(false, CardField.Expiration in invalidAfter(CardField.Expiration, thisMonth))
        assertEquals(true, CardField.Expiration in invalidAfter(CardField.Expiration, lastMonth))
        // Month 13 and the one-digit month in 1/40 are both rejected.
        assertEquals(true, CardField.Expiration in invalidAfter(CardField.Expiration, "13/40"))
        assertEquals(true, CardField.Expiration in invalidAfter(CardField.Expiration, "1/40"))
    }

    @Test
    fun cvvLengthFollowsTheBrand() {
        type(CardField.Cvv, "1234")
        // The CVV was typed first, and changing the number rechecks it: 1234 is invalid beside a
        // Visa number but valid beside the 15-digit American Express number starting 37.
        assertEquals(true, CardField.Cvv in invalidAfter(CardField.CardNumber, "4242424242424242"))
        assertEquals(false, CardField.Cvv in invalidAfter(CardField.CardNumber, "378282246310005"))
    }

    private companion object {
        val OTHERS = setOf(CardField.Expiration, CardField.Cvv, CardField.PostalCode)
    }
}
