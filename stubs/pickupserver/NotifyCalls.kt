// Stand-in (part of the pickup server stand-in, PickupServer.kt): the server's Notify calls.
package pickupserver

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser

/**
 * The Notify calls of the pickup server stand-in (see PickupServer). From the data file:
 * `notify_campaigns` (each with `site_ids`, the sites it covers) and
 * `notify_min_sync_interval_seconds`; sites come from `sites`.
 *
 * - `GET /notify/notifications?latitude&longitude&radius`: the campaigns covering sites within
 *   radius meters of the point: one entry per geofence campaign and near site, one per beacon
 *   campaign with a near site; the campaigns and sites (with their distance) in `included`. A
 *   request sooner than the minimum sync interval after the last one (per app token) gets 429.
 * - `POST /notify/events`: stores the uploaded events under `notify_events` and counts the uploads
 *   in `notify_event_uploads`; [notifyEventCount] counts the events.
 */
internal fun PickupServer.addNotifyCalls() {
    val lastRequestAt = HashMap<String, Long>()
    route("GET", "/notify/notifications") { request ->
        val interval = data.get("notify_min_sync_interval_seconds")?.asLong ?: 0
        val token = request.headers.getFirst("Authorization")
        val now = System.currentTimeMillis()
        val last = synchronized(lastRequestAt) { lastRequestAt[token] }
        val point = listOf("latitude", "longitude", "radius").map { request.query[it]?.toDoubleOrNull() }
        when {
            last != null && now - last < interval * 1000 ->
                PickupServer.Response.error(429, "sync", "no more than one request every $interval seconds")
            point.any { it == null } -> PickupServer.Response.error(422, "location", "latitude, longitude and radius are required")
            else -> {
                synchronized(lastRequestAt) { lastRequestAt[token] = now }
                notifications(point[0]!!, point[1]!!, point[2]!!, interval)
            }
        }
    }
    route("POST", "/notify/events") { request ->
        val upload = JsonParser.parseString(request.body).asJsonObject
        synchronized(data) {
            val stored = data.getAsJsonArray("notify_events") ?: JsonArray().also { data.add("notify_events", it) }
            upload.getAsJsonArray("events").forEach { stored.add(it) }
            data.addProperty("notify_event_uploads", (data.get("notify_event_uploads")?.asInt ?: 0) + 1)
        }
        PickupServer.Response.json(JsonObject().apply { addProperty("received", upload.getAsJsonArray("events").size()) })
    }
}

/** How many Notify events the server has received. */
fun PickupServer.notifyEventCount(): Int = synchronized(data) { data.getAsJsonArray("notify_events")?.size() ?: 0 }

private fun PickupServer.notifications(latitude: Double, longitude: Double, radius: Double, interval: Long): PickupServer.Response {
    val near = objects("sites")
        .mapNotNull { site -> distanceMeters(site, latitude, longitude)?.takeIf { it <= radius }?.let { site to it } }
        .associateBy { it.first.get("id").asInt }
    val entries = JsonArray()
    val campaigns = JsonArray()
    val usedSites = sortedSetOf<Int>()
    for (campaignData in objects("notify_campaigns")) {
        val campaign = campaignData.deepCopy()
        val siteIds = campaign.remove("site_ids")?.asJsonArray?.map { it.asInt }?.filter { it in near } ?: emptyList()
        if (siteIds.isEmpty()) continue
        campaigns.add(campaign)
        usedSites += siteIds
        val id = campaign.get("id").asInt
        if (campaign.get("region_type")?.asString == "beacon") {
            entries.add(JsonObject().apply { addProperty("campaign_id", id) })
        } else {
            siteIds.forEach { siteId ->
                entries.add(JsonObject().apply { addProperty("campaign_id", id); addProperty("site_id", siteId) })
            }
        }
    }
    val sites = JsonArray()
    usedSites.map { near.getValue(it) }.sortedBy { it.second }.forEach { (site, distance) ->
        sites.add(JsonObject().apply {
            add("id", site.get("id"))
            addProperty("distance_meters", "%.1f".format(java.util.Locale.ROOT, distance))
            add("latitude", site.get("latitude"))
            add("longitude", site.get("longitude"))
            site.get("beacon_minor")?.let { add("beacon_minor", it) }
        })
    }
    return PickupServer.Response.json(JsonObject().apply {
        add("data", entries)
        add("included", JsonObject().apply { add("campaigns", campaigns); add("sites", sites) })
        addProperty("min_sync_interval_seconds", interval)
    })
}
