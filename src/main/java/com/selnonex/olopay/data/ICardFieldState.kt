package com.selnonex.olopay.data

/**
 * The state of one card field: its validity and content now, and whether it has ever been edited
 * or focused.
 */
interface ICardFieldState {
    /**
     * Events send all five flags under these same names.
     */
    val isValid: Boolean
    val isFocused: Boolean
    val isEmpty: Boolean
    val wasEdited: Boolean
    val wasFocused: Boolean
}
