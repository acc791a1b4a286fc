package com.selnonex.olopay.exceptions

/**
 * Base of the errors the SDK reports when a payment method can't be created.
 */
open class OloPayException(message: String? = null, cause: Throwable? = null) : Exception(message, cause)
