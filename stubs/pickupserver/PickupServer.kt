package pickupserver

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Stand-in for the pickup SDK's server, which can't be had here: a small HTTP server on
 * 127.0.0.1 (a free port) answering the calls the SDK's API client makes. Every answer is computed
 * from the JSON data file it is started with: `sdk_config`, `sites` (with coordinates and an
 * operational status), `pickup_configs` and `orders`. Calls without an Authorization header get
 * 401. Further calls are added with [route]; [data] is the parsed file, which handlers may change.
 */
class PickupServer(dataFile: File) : AutoCloseable {
    class Request(val method: String, val path: String, val query: Map<String, String>, val body: String, val headers: Headers)

    class Response(val status: Int, val body: String = "", val headers: Map<String, String> = emptyMap()) {
        companion object {
            fun json(value: JsonElement, status: Int = 200) = Response(status, value.toString(), mapOf("Content-Type" to "application/json"))

            /** The `{"errors": {key: [message]}}` body the SDK reads errors from. */
            fun error(status: Int, key: String, message: String) =
                json(JsonObject().apply { add("errors", JsonObject().apply { add(key, JsonArray().apply { add(message) }) }) }, status)
        }
    }

    private class Route(val handler: (Request) -> Response, val needsToken: Boolean)

    val data: JsonObject = JsonParser.parseString(dataFile.readText()).asJsonObject
    private val routes = HashMap<String, Route>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The base URL to hand the SDK. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        route("GET", "/sdk_config") { Response.json(data.get("sdk_config") ?: JsonObject()) }
        route("GET", "/sites") { sites(it) }
        route("GET", "/orders/open") { openOrders() }
        addNotifyCalls()
        route("GET", "/redirect", needsToken = false) { request ->
            request.query["to"]?.let { Response(302, headers = mapOf("Location" to it)) }
                ?: Response.error(400, "to", "missing")
        }
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
    }

    /** Adds or replaces the handler of `method path`. */
    fun route(method: String, path: String, needsToken: Boolean = true, handler: (Request) -> Response) {
        routes["$method $path"] = Route(handler, needsToken)
    }

    fun start(): PickupServer = apply { server.start() }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val query = exchange.requestURI.rawQuery?.split("&")?.filter { it.isNotEmpty() }?.associate {
            val parts = it.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        } ?: emptyMap()
        val request = Request(exchange.requestMethod, exchange.requestURI.path.trimEnd('/'), query,
            exchange.requestBody.readBytes().toString(Charsets.UTF_8), exchange.requestHeaders)
        val route = routes["${request.method} ${request.path}"]
        val response = when {
            route == null -> Response.error(404, "path", "no such call: ${request.method} ${request.path}")
            route.needsToken && request.headers.getFirst("Authorization").isNullOrBlank() ->
                Response.error(401, "authorization", "missing app token")
            else -> try {
                route.handler(request)
            } catch (e: Exception) {
                Response.error(500, "server", e.toString())
            }
        }
        response.headers.forEach { (key, value) -> exchange.responseHeaders.add(key, value) }
        val bytes = response.body.toByteArray()
        exchange.sendResponseHeaders(response.status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }

    internal fun objects(key: String): List<JsonObject> = data.getAsJsonArray(key)?.map { it.asJsonObject } ?: emptyList()

    private fun JsonObject.text(key: String): String? = get(key)?.takeIf { !it.isJsonNull }?.asString

    /** The pickup configs the given sites name, for `included`. */
    private fun includedFor(sites: List<JsonObject>, withSites: Boolean) = JsonObject().apply {
        val ids = sites.mapNotNull { it.text("pickup_config_id") }.toSet()
        add("pickup_configs", Gson().toJsonTree(objects("pickup_configs").filter { it.text("id") in ids }))
        if (withSites) add("sites", Gson().toJsonTree(sites))
    }

    /**
     * Sites matching the query (in the name or address; the partner identifier exactly when
     * match_partner_identifier is true), the operational status, and the circle given by latitude,
     * longitude and radius (meters), one page of `per` at a time.
     */
    private fun sites(request: Request): Response {
        val q = request.query
        val page = q["page"]?.toIntOrNull() ?: 1
        val per = q["per"]?.toIntOrNull() ?: 20
        if (page < 1) return Response.error(422, "page", "must be at least 1")
        if (per < 1) return Response.error(422, "per", "must be at least 1")
        val circle = listOf("latitude", "longitude", "radius").map { q[it]?.toDoubleOrNull() }
        val matching = objects("sites").filter { site ->
            val text = q["query"]?.takeIf { it.isNotEmpty() }
            (text == null || if (q["match_partner_identifier"] == "true") site.text("partner_identifier") == text
                else listOfNotNull(site.text("name"), site.text("full_address")).any { it.contains(text, ignoreCase = true) }) &&
                (q["operational_status"] == null || site.text("operational_status") == q["operational_status"]) &&
                (circle.any { it == null } || distanceMeters(site, circle[0]!!, circle[1]!!)?.let { it <= circle[2]!! } == true)
        }
        val pageSites = matching.drop((page - 1) * per).take(per)
        return Response.json(JsonObject().apply {
            add("data", Gson().toJsonTree(pageSites))
            add("included", includedFor(pageSites, false))
            add("pages", JsonObject().apply {
                addProperty("current_page", page)
                addProperty("total_pages", maxOf(1, (matching.size + per - 1) / per))
            })
        })
    }

    /** Orders not yet completed or cancelled, with their sites and those sites' pickup configs. */
    private fun openOrders(): Response {
        val orders = objects("orders").filter { it.text("state") !in setOf("completed", "cancelled") }
        val siteIds = orders.mapNotNull { it.text("site_id") }.toSet()
        return Response.json(JsonObject().apply {
            add("data", Gson().toJsonTree(orders))
            add("included", includedFor(objects("sites").filter { it.text("id") in siteIds }, true))
        })
    }

    /** Great-circle distance from the site to the point, or null for a site without coordinates. */
    internal fun distanceMeters(site: JsonObject, latitude: Double, longitude: Double): Double? {
        val lat = site.text("latitude")?.toDoubleOrNull() ?: return null
        val lng = site.text("longitude")?.toDoubleOrNull() ?: return null
        val dLat = Math.toRadians(lat - latitude)
        val dLng = Math.toRadians(lng - longitude)
        val h = sin(dLat / 2).pow(2) + cos(Math.toRadians(latitude)) * cos(Math.toRadians(lat)) * sin(dLng / 2).pow(2)
        return 2 * 6371000.0 * asin(sqrt(h))
    }
}
