package com.selnonex.olopay.exceptions

/**
 * The payment service refused the request because too many were made.
 */
class RateLimitException(message: String? = null, cause: Throwable? = null) : OloPayException(message, cause)
