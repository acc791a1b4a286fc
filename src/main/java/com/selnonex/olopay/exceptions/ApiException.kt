package com.selnonex.olopay.exceptions

/**
 * The payment service failed or refused the SDK's credentials.
 */
class ApiException(message: String? = null, cause: Throwable? = null) : OloPayException(message, cause)
