/*
 * Loads every stored event, splits them into batches sized by the notify config, and uploads the
 * batches in order through SendEventsToApi. Each batch waits for its upload result before the next
 * one is sent. The first error stops the loop and is passed to onComplete.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.events

import com.radiusnetworks.flybuy.api.model.NotifyEventData
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import com.radiusnetworks.flybuy.sdk.notify.room.domain.EventMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

internal class LoadAndSendEvents(
    private val repository: NotifyContext,
    private val onComplete: ((SdkError?) -> Unit)?,
) {

    suspend operator fun invoke() {

        val events = NotifyDatabase.getInstance(repository.context).getEventDao().getEvents()

        val config = NotifyManager.getInstance().config

        // Uses 20 events per batch when no config is loaded; for example, 45 events become batches
        // of 20, 20 and 5.
        val chunkSize = config?.analyticsEventLimit ?: 20

        val eventChunks = events.chunked(chunkSize)

        var error: SdkError? = null

        // Chunks are sent one after another; the first failure stops the upload.
        for (chunk: List<Event> in eventChunks) {
            // Suspends until the callback given to SendEventsToApi resumes this continuation with
            // the batch's error, or null on success.
            error = suspendCoroutine { cont: Continuation<SdkError?> ->
                val callback = ResultCallback(cont)
                val uuid = FlyBuyCore.getAppInstanceID().toString()

                val eventData = NotifyEventData(
                    app_instance_id = uuid,
                    events = chunk.map { EventMapper.toNotifyEvent(it) }
                )

                CoroutineScope(Dispatchers.IO).launch {
                    SendEventsToApi(repository, eventData, chunk, callback).invoke()
                }
            }
            if (error != null)
                break
        }
        // Receives null when every batch succeeded or when no events were stored.
        onComplete?.invoke(error)
    }
}
