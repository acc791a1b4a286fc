package com.radiusnetworks.flybuy.sdk.util

import com.fullstory.instrumentation.InstrumentInjector

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLDecoder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Get the redirect URL from the current URL string.
 * @return  The result containing a redirect URL or a failure from an exception.
 */
suspend fun String.getRedirectUrl(): Result<String> =
  withContext(Dispatchers.IO) {
    try {
      // getOrThrow rethrows the inner failure, which the catch returns unchanged.
      Result.success(URL(this@getRedirectUrl).getRedirectUrl().getOrThrow().toString())
    } catch (e: Exception) {
      Result.failure(e)
    }
  }

/**
 * Get the query parameters as a [Map] from a URL.
 * @return A [Map] of all query parameters with decoded values.
 */
fun URL.queryParameters(): Map<String, String> = mutableMapOf<String, String>().also { map ->
  query?.takeIf { it.isNotEmpty() }
    ?.split("&")
    ?.forEach { item ->
      val (key, value) = item.split("=").let {
        val key = URLDecoder.decode(it[0], "UTF-8")
        // A key with no "=" maps to an empty value; text after a second "=" is dropped.
        val value = if (it.size > 1) URLDecoder.decode(it[1], "UTF-8") else ""
        key to value
      }
      // A repeated key keeps its last value.
      map[key] = value
    }
}

/**
 * Get the redirect URL from the current URL object.
 * @return  The result containing a redirect URL or a failure from an exception.
 */
suspend fun URL.getRedirectUrl(): Result<URL> = withContext(Dispatchers.IO) {
  var connection: HttpURLConnection? = null
  try {
    connection = (InstrumentInjector.urlconnection_wrapInstance(this@getRedirectUrl.openConnection()) as HttpURLConnection)
    val responseCode = connection.responseCode
    // Only one hop is read; a missing or relative Location header throws and becomes a failure.
    val url = if (responseCode in 300..399) {
      URL(connection.getHeaderField("Location"))
    } else {
      connection.url
    }
    Result.success(url)
  } catch (e: Exception) {
    Result.failure(e)
  } finally {
    // A failure after the connection opened still releases it.
    connection?.disconnect()
  }
}
