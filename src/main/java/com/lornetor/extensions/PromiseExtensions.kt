/*
 * Rejects a React Native promise with a code and message taken from an OloPay exception. The code
 * is chosen by exception type, and card exceptions are passed to an overload that maps each card
 * error type. When the exception carries no message, a fixed fallback message is used.
 */
package com.lornetor.extensions

import com.facebook.react.bridge.Promise
import com.selnonex.olopay.data.CardErrorType
import com.selnonex.olopay.exceptions.ApiConnectionException
import com.selnonex.olopay.exceptions.ApiException
import com.selnonex.olopay.exceptions.CardException
import com.selnonex.olopay.exceptions.InvalidRequestException
import com.selnonex.olopay.exceptions.OloPayException
import com.selnonex.olopay.exceptions.RateLimitException

fun Promise.rejectException(e: OloPayException) {
    this.reject(getErrorCode(e), getErrorMessage(e, "Unexpected error occurred"))
}

private fun getErrorMessage(e: OloPayException, defaultMessage: String): String {
    var message = defaultMessage
    // A null message and an empty message both fall back to the default.
    if (!e.message.isNullOrEmpty()) message = e.message!!

    return message
}

private fun getErrorCode(e: OloPayException): String {
    // Any exception that no earlier branch matches gets generalError.
    return when (e) {
        is CardException -> {
            getErrorCode(e.type)
        }
        is ApiException -> "ApiError"
        is InvalidRequestException -> "InvalidRequest"
        is ApiConnectionException -> "ConnectionError"
        is RateLimitException -> "RateLimitError"
        else -> "generalError"
    }
}

private fun getErrorCode(cardErrorType: CardErrorType): String {
    return when (cardErrorType) {
        CardErrorType.InvalidNumber -> "InvalidNumber"
        // Month and year errors share one code, so callers cannot tell them apart.
        CardErrorType.InvalidExpMonth, CardErrorType.InvalidExpYear -> "InvalidExpiration"
        CardErrorType.InvalidCVV -> "InvalidCVV"
        CardErrorType.InvalidZip -> "InvalidPostalCode"
        CardErrorType.ExpiredCard -> "ExpiredCard"
        CardErrorType.CardDeclined -> "CardDeclined"
        CardErrorType.ProcessingError -> "ProcessingError"
        CardErrorType.UnknownCardError -> "UnknownCardError"
    }
}
