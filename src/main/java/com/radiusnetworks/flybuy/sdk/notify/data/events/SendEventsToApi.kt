/*
 * Uploads one batch of events through executeApi with an EventUploadRequest and ResponseMapper. A
 * success handler receives the repository and the batch's events. Failures go to an ErrorCallback
 * that wraps the caller's callback.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.events

import com.radiusnetworks.flybuy.api.model.NotifyEventData
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event

internal class SendEventsToApi(
    private val repository: NotifyContext,
    private val data: NotifyEventData,
    private val events: List<Event>,
    private val callback: (SdkError?) -> Unit,
) {

    suspend operator fun invoke() {
        executeApi(
            context = repository.context,
            request = EventUploadRequest(data),
            mapper = ResponseMapper,
            successHandler = EventSuccessHandler(
                repository = repository,
                events = events,
            ),
            errorHandler = ErrorCallback(callback)
        )
    }
}
