package com.radiusnetworks.flybuy.sdk.notify.data.events

import android.content.Context
import com.radiusnetworks.flybuy.api.model.NotifyEventData
import com.radiusnetworks.flybuy.api.network.FlyBuyApi
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event
import kotlinx.coroutines.runBlocking
import retrofit2.Call
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/** Where recorded events are stored until they are uploaded. */
internal class LocalEventsRepository(val database: NotifyDatabase)

/** Where events are uploaded to. */
internal interface RemoteEventsDataSource

/**
 * Adds nothing to RemoteEventsDataSource.
 */
internal interface RemoteEventsSource : RemoteEventsDataSource

/** Uploads through the server API of this app's context. */
internal class NotifyContext(val context: Context) : RemoteEventsSource

/** Posts one chunk of events. */
internal class EventUploadRequest(private val data: NotifyEventData) : (FlyBuyApi) -> Call<Unit> {
    /**
     * Builds a fresh Retrofit Call on each invoke, since one Call can be executed only once.
     */
    override fun invoke(api: FlyBuyApi) = api.postNotifyEvents(data)
}

/** The upload's answer has no body to map. */
internal object ResponseMapper : (Unit) -> Unit {
    /**
     * Nothing to map; the body is passed through.
     */
    override fun invoke(body: Unit) = body
}

/** Deletes the uploaded events once the server accepted them. */
internal class EventSuccessHandler(
    private val repository: NotifyContext,
    private val events: List<Event>,
) : (ApiResponse<Unit>) -> Unit {
    /**
     * Blocks until this chunk's events are deleted. Only the events in this list go; events
     * recorded meanwhile stay for a later upload.
     */
    override fun invoke(response: ApiResponse<Unit>) = runBlocking { DeleteEvents(repository, events).invoke() }
}

/** Hands the upload's error, or null on success, to the callback. */
internal class ErrorCallback(private val callback: (SdkError?) -> Unit) : (Unit?, SdkError?) -> Unit {
    /**
     * The body is ignored; a null error means success.
     */
    override fun invoke(body: Unit?, error: SdkError?) = callback(error)
}

/** Resumes the waiting upload loop with one chunk's error, or null. */
internal class ResultCallback(private val continuation: Continuation<SdkError?>) : (SdkError?) -> Unit {
    /**
     * A continuation may be resumed only once; a second call throws IllegalStateException.
     */
    override fun invoke(error: SdkError?) = continuation.resume(error)
}
