package com.selnonex.olopay.controls.callbacks

import com.selnonex.olopay.data.ICardFieldState

/**
 * Listener for CVV code input changes.
 */
interface CvvInputListener {

    /**
     * Called when the validation state of the text input changes.
     *
     * @param state The new state of the input field.
     */
    fun onValidStateChanged(state: ICardFieldState) {
    }

    /**
     * Called when the CVV code text input changes.
     *
     * @param state The new state of the input field.
     */
    fun onInputChanged(state: ICardFieldState) {
    }

    /**
     * Called when the focus state of the CVV code text input changes.
     *
     * @param state The new state of the input field.
     */
    fun onFocusChange(state: ICardFieldState) {
    }
}
