package com.selnonex.olopay.internal.data

import com.selnonex.olopay.data.ICardFieldState

data class CardFieldState(
    override val isValid: Boolean = false,
    override val isFocused: Boolean = false,
    override val isEmpty: Boolean = true,
    override val wasEdited: Boolean = false,
    override val wasFocused: Boolean = false
) : ICardFieldState
