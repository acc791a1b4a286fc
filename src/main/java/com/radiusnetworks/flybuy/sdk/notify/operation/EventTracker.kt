/*
 * Records notification click and trigger events in the local event database and schedules a
 * background analytics sync. Each record method builds an Event, then writes it on an IO coroutine
 * and calls scheduleAnalyticsSync after the insert. The sync is unique, delayed work, so a burst
 * of events leads to one upload attempt.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.analytics.AnalyticsSyncWorker
import com.radiusnetworks.flybuy.sdk.notify.data.events.LocalEventsRepository
import com.radiusnetworks.flybuy.sdk.notify.data.events.RemoteEventsDataSource
import com.radiusnetworks.flybuy.sdk.notify.data.events.RemoteEventsSource
import com.radiusnetworks.flybuy.sdk.notify.model.EventType
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.time.OffsetDateTime
import java.util.UUID
import java.util.concurrent.TimeUnit

internal class EventTracker(
    private val localEventsRepository: LocalEventsRepository,
    remoteEventsRepository: RemoteEventsSource
) {
    private val remoteEventsDataSource: RemoteEventsDataSource = remoteEventsRepository

    fun recordNotificationClicked(
        campaignId: Int,
        siteId: String?,
        majorBeacon: Int?,
        minorBeacon: Int?
    ) {
        // Only non-null arguments become map entries. For example, siteId "A", majorBeacon 5 and
        // minorBeacon null give {"site_id"="A", "beacon_major"="5"}.
        val data = mutableMapOf<String, String>()
        siteId?.let { data["site_id"] = it }
        majorBeacon?.let { data["beacon_major"] = it.toString() }
        minorBeacon?.let { data["beacon_minor"] = it.toString() }

        // Each event gets a fresh random UUID as its id and the current time with its zone offset.
        val event = Event(
            UUID.randomUUID().toString(),
            EventType.notification_clicked,
            OffsetDateTime.now(),
            campaignId,
            data
        )
        // The method returns before the insert runs. The insert and the scheduling share one
        // coroutine, so the sync is enqueued only after the row is written. If the insert throws,
        // no sync is scheduled. Each call creates a new scope that is not tied to any lifecycle.
        CoroutineScope(Dispatchers.IO).launch {
            localEventsRepository.database.getEventDao().insert(event)
            scheduleAnalyticsSync()
        }
    }

    fun recordNotificationTriggered(
        campaignId: Int,
        siteId: String?,
        majorBeacon: Int?,
        minorBeacon: Int?
    ) {
        val data = mutableMapOf<String, String>()
        siteId?.let { data["site_id"] = it }
        majorBeacon?.let { data["beacon_major"] = it.toString() }
        minorBeacon?.let { data["beacon_minor"] = it.toString() }

        val event = Event(
            UUID.randomUUID().toString(),
            EventType.notification_triggered,
            OffsetDateTime.now(),
            campaignId,
            data
        )
        CoroutineScope(Dispatchers.IO).launch {
            localEventsRepository.database.getEventDao().insert(event)
            scheduleAnalyticsSync()
        }
    }

    /**
     * REPLACE under one unique name cancels any unfinished sync and restarts the 10-second delay.
     * Events at 0s and 4s therefore lead to one run at about 14s. The run waits for a connected
     * network. Retries back off exponentially from 30 seconds (30s, 60s, 120s…).
     */
    fun scheduleAnalyticsSync() {
        val workRequest = OneTimeWorkRequest.Builder(AnalyticsSyncWorker::class.java)
            .setInitialDelay(10, TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            )
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                30,
                TimeUnit.SECONDS
            )
            .addTag("FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK")
            .build()

        // This needs NotifyManager's instance to already hold an application context.
        WorkManager.getInstance(NotifyManager.getInstance().applicationContext)
            .enqueueUniqueWork(
                "FLYBUY_NOTIFY_ANALYTICS_SYNC_WORK",
                ExistingWorkPolicy.REPLACE,
                workRequest
            )
    }
}
