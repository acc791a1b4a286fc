/*
 * Builds the data map for a CVV field event, with the field's state as five booleans under
 * "state". An "errors" map holding the non-empty messages is added only when the field is invalid
 * and at least one message is non-empty. The surface and view ids go straight to OloPayEvent.
 */
package com.lornetor.paymentcardcvvview.events

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.selnonex.olopay.data.ICardFieldState
import com.lornetor.events.OloPayEvent

/**
 * An empty error string means "no message": it is never put in the payload.
 */
abstract class CvvEvent(surfaceId: Int, viewId: Int, private val fieldState: ICardFieldState,
                        private val editedFieldError: String,
                        private val uneditedFieldError: String): OloPayEvent<CvvEvent>(surfaceId, viewId) {

    override fun getEventData(): WritableMap? {

        val status = Arguments.createMap()
        status.putBoolean("isValid", fieldState.isValid)
        status.putBoolean("isFocused", fieldState.isFocused)
        status.putBoolean("isEmpty", fieldState.isEmpty)
        status.putBoolean("wasEdited", fieldState.wasEdited)
        status.putBoolean("wasFocused", fieldState.wasFocused)

        val eventData = Arguments.createMap()
        eventData.putMap("state", status)

        // include any non-empty error messages
        if(!fieldState.isValid) {
            val errors = Arguments.createMap()
            if (editedFieldError.isNotEmpty()) {
                errors.putString("editedFieldError", editedFieldError)
            }

            if (uneditedFieldError.isNotEmpty()) {
                errors.putString("uneditedFieldError", uneditedFieldError)
            }

            // Leaving out an empty errors map means that, if both messages are empty, an invalid
            // field sends only "state". For example, with an edited message present and an empty
            // unedited one, "errors" holds just editedFieldError.
            if(editedFieldError.isNotEmpty() || uneditedFieldError.isNotEmpty()) {
                eventData.putMap("errors", errors)
            }
        }

        return eventData
    }
}
