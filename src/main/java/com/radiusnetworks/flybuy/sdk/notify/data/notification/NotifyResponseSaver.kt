/*
 * Persists a notify notifications API response on the device: the minimum sync interval goes into
 * shared preferences, then the notification, campaign and site tables are emptied and refilled
 * from the response body. The caller builds a NotifyResponseSaver with the response and a
 * NotifyRemoteRepository, whose context opens both the preferences and the database, and then
 * calls save. Notifications are written first, then campaigns, then sites. Each campaign's
 * metadata JSON is parsed into a map along the way, and each site's distance is converted from
 * text to a Float.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.notification

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.radiusnetworks.flybuy.api.model.GetNotifyNotificationsResponse
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.logging.loge
import com.radiusnetworks.flybuy.sdk.notify.model.CampaignContent
import com.radiusnetworks.flybuy.sdk.notify.model.ContentNotification
import com.radiusnetworks.flybuy.sdk.notify.room.dao.insertIgnoringConflicts
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Notification
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site
import java.util.UUID

/** Stores a successful notify notifications response in the local database. */
class NotifyResponseSaver(
    private val response: ApiResponse<GetNotifyNotificationsResponse>,
    private val provider: NotifyRemoteRepository,
) {
    suspend fun save() {
        // Any response that is not an ApiSuccessResponse returns at once, so the stored interval,
        // notifications, campaigns and sites all stay as they were.
        if (response is ApiSuccessResponse<GetNotifyNotificationsResponse>) {
            val body = response.body
            val minSyncIntervalSeconds = body.minSyncIntervalSeconds
            val sharedPreferences: SharedPreferences = provider.context.getSharedPreferences(
                "FLYBUY_NOTIFY_PREFS",
                Context.MODE_PRIVATE
            )
            // apply writes the preference asynchronously and does not wait for the database work
            // that follows.
            sharedPreferences.edit()
                .putLong("FLYBUY_NOTIFY_MIN_REQUEST_INTERVAL_SECONDS", minSyncIntervalSeconds)
                .apply()

            val database: NotifyDatabase = NotifyDatabase.getInstance(provider.context)

            //
            // Completely rebuild database on each request
            //
            database.getEventDao().deleteAllNotifications()
            // All three tables are cleared before anything is inserted. If data or included is
            // null in the body, the matching tables stay empty. If a later step throws, the tables
            // are left only partly refilled.
            database.getCampaignDao().deleteAll()
            database.getSiteDao().deleteAll()

            body.data?.let { responseNotifications ->
                val notifications = responseNotifications.mapIndexed { index, notification ->
                    Notification(
                        orderedIndex = index,
                        campaignId = notification.campaignId,
                        siteId = notification.siteId,
                    )
                }
                // mapIndexed gives each notification its position in the response as orderedIndex,
                // so the third entry gets 2 and response order can be restored from the table.
                database.getEventDao().insertIgnoringConflicts(*notifications.toTypedArray())
            }
            body.included?.let { included ->
                included.campaigns?.let { includedCampaigns ->
                    val campaigns = includedCampaigns.map { includedCampaign ->
                        val content = includedCampaign.content.let { content ->
                            //
                            // Convert the metadata JSON to a map
                            //
                            val metadata: Map<*, *>? = try {
                                // The metadata JSON is expected to be an object, so it is read
                                // into a Map.
                                Gson().fromJson(content.metadata, Map::class.java)
                            } catch (e: Exception) {
                                // A parse failure is logged and the campaign is still saved, with
                                // null metadata instead of ending save.
                                loge(
                                    CampaignContent,
                                    true,
                                    "Invalid metadata! Expected map, received ${content.metadata}"
                                )
                                null
                            }

                            // A missing notification title or body is stored as the literal text
                            // "Title" or "Body", so neither field is ever null here.
                            CampaignContent(
                                notification = ContentNotification(
                                    title = content.notification.title ?: "Title",
                                    body = content.notification.body ?: "Body",
                                ),
                                deepLinkUrl = content.deepLinkUrl,
                                metadata = metadata as Map<String, Any>?
                            )
                        }

                        // isDeferred is reset to false on every save. A malformed beaconUUID
                        // makes UUID.fromString throw outside the try above, ending save before
                        // campaigns are inserted.
                        Campaign(
                            id = includedCampaign.id,
                            startDay = includedCampaign.startDay,
                            endDay = includedCampaign.endDay,
                            repeatability = includedCampaign.repeatability,
                            geofenceRadiusMeters = includedCampaign.geofenceRadiusMeters,
                            content = content,
                            deferOnPickup = includedCampaign.deferOnPickup,
                            isDeferred = false,
                            regionType = includedCampaign.regionType,
                            beaconUUID = includedCampaign.beaconUUID?.let { UUID.fromString(it) },
                            beaconMajor = includedCampaign.beaconMajor,
                        )
                    }
                    // Campaigns are inserted only after every entry has been converted. A throw
                    // inside the map therefore inserts none of them.
                    database.getCampaignDao().insert(*campaigns.toTypedArray())
                }
                // distanceMeters arrives as text and is parsed with toFloatOrNull. For example,
                // "12.5" becomes 12.5f, while null or "abc" becomes Float.MAX_VALUE, so such sites
                // sort as farthest away.
                included.sites?.let { includedSites ->
                    val sites = includedSites.map { site ->
                        Site(
                            id = site.id,
                            distance = (site.distanceMeters?.toFloatOrNull())
                                ?: Float.MAX_VALUE,
                            latitude = site.latitude,
                            longitude = site.longitude,
                            beaconMinor = site.beaconMinor,
                        )
                    }
                    // Sites are written last. This happens only when included.sites is present,
                    // independently of whether campaigns were present.
                    database.getSiteDao().insert(*sites.toTypedArray())
                }
            }
        }
    }
}
