/*
 * Packages a card-input change as a React Native event payload. The constructor takes the
 * per-field states, overall validity, two error strings and the card brand. getEventData turns
 * them into a WritableMap keyed for the JavaScript side, and getEventName gives the name it is
 * delivered under.
 */
package com.lornetor.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.selnonex.olopay.data.CardBrand
import com.selnonex.olopay.data.CardField
import com.selnonex.olopay.data.ICardFieldState
import com.lornetor.extensions.toWritableArray

class CardDetailsChangedEvent(
    surfaceId: Int,
    reactTag: Int,
    private val fieldStates: Map<CardField, ICardFieldState>,
    private val isValid: Boolean,
    private val editedFieldsError: String,
    private val allFieldsError: String,
    private val cardBrand: CardBrand,
): OloPayEvent<CardDetailsChangedEvent>(surfaceId, reactTag) {
    override fun getEventName(): String {
        return Name
    }

    override fun getEventData(): WritableMap {
        val data = Arguments.createMap()
        data.putBoolean("isValid", isValid)
        data.putString("cardType", cardBrand.description)
        // Errors are reported only while the card is invalid. An empty string counts as no error,
        // and the errors map is attached only when at least one string is non-empty.
        if (!isValid) {
            val errors = Arguments.createMap()
            if (editedFieldsError.isNotEmpty()) errors.putString("editedFieldsError", editedFieldsError)
            if (allFieldsError.isNotEmpty()) errors.putString("allFieldsError", allFieldsError)

            if (editedFieldsError.isNotEmpty() || allFieldsError.isNotEmpty()) data.putMap("errors", errors)
        }

        // The two lists are filtered independently, so a field can appear in both invalidFields
        // and emptyFields.
        val invalidFields = fieldStates.filterValues { !it.isValid }.keys.toList()
        if (invalidFields.isNotEmpty()) {
            data.putArray("invalidFields", invalidFields.toWritableArray())
        }

        val emptyFields = fieldStates.filterValues { it.isEmpty }.keys.toList()
        if (emptyFields.isNotEmpty()) {
            data.putArray("emptyFields", emptyFields.toWritableArray())
        }

        return data
    }

    companion object {
        const val Name = "onCardChangeEvent"
    }
}
