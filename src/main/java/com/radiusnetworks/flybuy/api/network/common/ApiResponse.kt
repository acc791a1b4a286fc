package com.radiusnetworks.flybuy.api.network.common

import com.radiusnetworks.flybuy.sdk.data.common.SdkError

/** The outcome of one API call, after its body went through the call's mapper. */
sealed class ApiResponse<T>

/**
 * The body is never null: a null body becomes an ApiErrorResponse instead.
 */
class ApiSuccessResponse<T>(val body: T) : ApiResponse<T>()

class ApiErrorResponse<T>(val error: SdkError) : ApiResponse<T>()
