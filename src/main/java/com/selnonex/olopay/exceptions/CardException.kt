package com.selnonex.olopay.exceptions

import com.selnonex.olopay.data.CardErrorType

/**
 * The payment service refused the card; type tells why.
 */
class CardException(val type: CardErrorType, message: String? = null, cause: Throwable? = null) :
    OloPayException(message, cause)
