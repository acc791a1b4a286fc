package com.radiusnetworks.flybuy.sdk.data.common

import android.content.Context
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.ErrorResponse
import com.radiusnetworks.flybuy.api.network.FlyBuyApi
import com.radiusnetworks.flybuy.api.network.common.ApiErrorResponse
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.jobs.ResponseEventType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response

/** Runs [request] against the API configured for this app; see the overload taking the API. */
fun <T, R> executeApi(
    context: Context,
    request: FlyBuyApi.() -> Call<T>,
    mapper: (T) -> R,
    successHandler: (ApiResponse<R>) -> Unit,
    errorHandler: ((R?, SdkError?) -> Unit)?
) = executeApi(FlyBuyApi.getInstance(context), request, mapper, successHandler, errorHandler)

/**
 * Runs [request] on the IO dispatcher without blocking the caller. A successful body goes through
 * [mapper], then [successHandler] gets it (on the IO thread, so it may write the database) and
 * [errorHandler] gets (result, null). An HTTP error, a failed connection or a throwing handler
 * reaches [errorHandler] as (null, error) and skips [successHandler].
 */
fun <T, R> executeApi(
    api: FlyBuyApi,
    request: FlyBuyApi.() -> Call<T>,
    mapper: (T) -> R,
    successHandler: (ApiResponse<R>) -> Unit,
    errorHandler: ((R?, SdkError?) -> Unit)?
) {
    // A fresh scope for each call, and no handle is kept: the request cannot be cancelled and
    // outlives its caller.
    CoroutineScope(Dispatchers.IO).launch {
        val response: ApiResponse<R> = try {
            // execute() blocks, which is why this runs on the IO dispatcher.
            val result = api.request().execute()
            val body = result.body()
            // A 2xx response with a null body counts as an error.
            if (result.isSuccessful && body != null) {
                // successHandler runs inside the try, so if it throws, the call reports an error
                // just as a failed request would.
                ApiSuccessResponse(mapper(body)).also(successHandler)
            } else {
                ApiErrorResponse(result.toSdkError())
            }
        } catch (e: Exception) {
            ApiErrorResponse(e.toSdkError())
        }
        // errorHandler runs after successHandler and outside the try, so an exception from it is
        // not caught here.
        when (response) {
            is ApiSuccessResponse -> errorHandler?.invoke(response.body, null)
            is ApiErrorResponse -> errorHandler?.invoke(null, response.error)
        }
    }
}

/** The server's `{"errors": {...}}` body, or the HTTP status when the body is not one. */
private fun Response<*>.toSdkError(): SdkError {
    // An unreadable or non-JSON error body falls back to the status, e.g. {"error": ["HTTP 500"]}.
    val errors = try {
        Gson().fromJson(errorBody()?.string(), ErrorResponse::class.java)?.errors
    } catch (e: Exception) {
        null
    }
    return SdkError(ResponseEventType.FAILED, errors ?: mapOf("error" to listOf("HTTP ${code()}")))
}
