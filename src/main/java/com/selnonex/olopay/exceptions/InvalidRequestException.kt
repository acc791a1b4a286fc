package com.selnonex.olopay.exceptions

/**
 * The payment service refused the request as malformed.
 */
class InvalidRequestException(message: String? = null, cause: Throwable? = null) : OloPayException(message, cause)
