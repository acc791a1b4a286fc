/*
 * Checks the maps that card-details and CVV events hand to JavaScript. Each event is built
 * directly and its payload is read through data. A local CardFieldState supplies field states.
 * Three fixed states cover a valid edited field, an empty untouched field and a focused invalid
 * field. The expected maps show which keys appear only in some cases.
 */
package com.lornetor.events

import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.lornetor.data
import com.lornetor.paymentcardcvvview.events.CvvEvent
import com.selnonex.olopay.data.CardBrand
import com.selnonex.olopay.data.CardField
import com.selnonex.olopay.data.ICardFieldState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EventPayloadsTest {
    /**
     * wasFocused defaults to isFocused, so a field that is focused now also counts as having been
     * focused.
     */
    private class CardFieldState(
        override val isValid: Boolean,
        override val isEmpty: Boolean,
        override val isFocused: Boolean = false,
        override val wasEdited: Boolean = false,
        override val wasFocused: Boolean = isFocused
    ) : ICardFieldState

    private val valid = CardFieldState(isValid = true, isEmpty = false, wasEdited = true)
    private val empty = CardFieldState(isValid = false, isEmpty = true)
    private val wrong = CardFieldState(isValid = false, isEmpty = false, isFocused = true)

    private fun cardEvent(states: Map<CardField, CardFieldState>, isValid: Boolean, edited: String, all: String) =
        CardDetailsChangedEvent(1, 2, states, isValid, edited, all, CardBrand.AmericanExpress).data()

    private fun cvvEvent(state: CardFieldState, edited: String, unedited: String) =
        object : CvvEvent(1, 2, state, edited, unedited) {
            override fun getEventName() = "onCvvChange"
        }.data()

    @Test
    fun cardDetailsChangedEventListsOnlyWhatIsThere() {
        // When the form is valid, only isValid and cardType are sent, and both error strings are
        // dropped.
        assertEquals(JavaOnlyMap.of("isValid", true, "cardType", "Amex"),
            cardEvent(mapOf(CardField.CardNumber to valid), true, "ignored", "ignored"))
        // The empty number is listed under both invalidFields and emptyFields, and the valid
        // postal code is in neither list. Only the non-empty all-fields error goes under errors,
        // and the empty edited-field error is left out.
        assertEquals(JavaOnlyMap.of("isValid", false, "cardType", "Amex",
            "errors", JavaOnlyMap.of("allFieldsError", "Card number is empty"),
            "invalidFields", JavaOnlyArray.of("CardNumber", "Cvv"), "emptyFields", JavaOnlyArray.of("CardNumber")),
            cardEvent(mapOf(CardField.CardNumber to empty, CardField.Cvv to wrong, CardField.PostalCode to valid),
                false, "", "Card number is empty"))
        assertEquals(JavaOnlyMap.of("isValid", false, "cardType", "Amex", "invalidFields", JavaOnlyArray.of("Cvv")),
            cardEvent(mapOf(CardField.Cvv to wrong), false, "", ""))
    }

    @Test
    fun cvvEventSendsItsStateAndErrorsOnlyWhenInvalid() {
        val state = JavaOnlyMap.of("isValid", false, "isFocused", true, "isEmpty", false, "wasEdited", false,
            "wasFocused", true)
        assertEquals(JavaOnlyMap.of("state", state, "errors", JavaOnlyMap.of("editedFieldError", "Bad CVV")),
            cvvEvent(wrong, "Bad CVV", ""))
        // With both error strings empty, the errors key is left out entirely.
        assertEquals(JavaOnlyMap.of("state", state), cvvEvent(wrong, "", ""))
        // A valid CVV sends only its state, even when both error strings are set.
        assertEquals(setOf("state"), cvvEvent(valid, "Bad CVV", "Missing CVV")!!.toHashMap().keys)
    }
}
