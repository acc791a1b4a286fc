package com.selnonex.olopay.exceptions

/**
 * The payment service could not be reached.
 */
class ApiConnectionException(message: String? = null, cause: Throwable? = null) : OloPayException(message, cause)
