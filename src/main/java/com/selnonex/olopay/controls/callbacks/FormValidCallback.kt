package com.selnonex.olopay.controls.callbacks

import com.selnonex.olopay.data.CardField

/**
 * Listener for credit card form valid state changes.
 */
interface FormValidCallback {
    /**
     * Called when a field input changes and for initial setup.
     *
     * @param isValid Whether all fields are valid.
     * @param invalidFields The fields that are currently invalid.
     */
    fun onInputChanged(isValid: Boolean, invalidFields: Set<CardField>)

    /**
     * Called only when the form valid state changes.
     *
     * @param isValid Whether all fields are valid.
     * @param invalidFields The fields that are currently invalid.
     */
    fun onValidStateChanged(isValid: Boolean, invalidFields: Set<CardField>) {
    }
}
