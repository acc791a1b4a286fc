/*
 * Exercises the URL and UUID extensions: getRedirectUrl against a local test server,
 * URL.queryParameters, and the conversion of a UUID to 16 bytes and back.
 */
package com.radiusnetworks.flybuy.sdk.util

import com.radiusnetworks.flybuy.sdk.startServer
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import pickupserver.PickupServer
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class UrlAndUuidTest {
    @Test
    fun redirectIsFollowedOneHopAndABadUrlFails() = startServer().use { server ->
        server.route("GET", "/landing", needsToken = false) { PickupServer.Response(200, "landing") }
        val target = "${server.baseUrl}landing?code=7"
        // Through the redirect route, getRedirectUrl yields target, with its query, as a
        // successful Result.
        val redirected = runBlocking { "${server.baseUrl}redirect?to=${java.net.URLEncoder.encode(target, "UTF-8")}".getRedirectUrl() }
        assertEquals(target, redirected.getOrThrow())
        // Without a redirect the URL itself comes back.
        assertEquals(target, runBlocking { target.getRedirectUrl() }.getOrThrow())
        // A string that isn't a URL gives a failed Result carrying MalformedURLException rather
        // than a thrown exception.
        assertTrue(runBlocking { "not a url".getRedirectUrl() }.exceptionOrNull() is MalformedURLException)
    }

    @Test
    fun queryParametersDecodeAndUuidBytesConvertBothWays() {
        // Values are percent-decoded, a key without = maps to an empty string, and the repeated
        // a=1 leaves one entry.
        assertEquals(
            mapOf("a" to "1", "name" to "x y", "flag" to ""),
            URL("http://h/p?a=1&name=x%20y&flag&a=1").queryParameters()
        )
        assertEquals(emptyMap<String, String>(), URL("http://h/p").queryParameters())
        val uuid = UUID.fromString("00112233-4455-6677-8899-aabbccddeeff")
        val bytes = uuid.toByteArray()
        // The bytes are big-endian: byte 0 is the UUID's first pair 00 and byte 15 its last pair
        // ff, which as a signed Byte is -1, hence the mask.
        assertEquals(0x00, bytes[0].toInt())
        assertEquals(0xff, bytes[15].toInt() and 0xff)
        assertEquals(uuid, bytes.toUUID())
    }
}
