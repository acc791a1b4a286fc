/*
 * Deletes each given event from the notify Room database by its guid, one call per event, in list
 * order; an empty list makes no database calls.
 */
package com.radiusnetworks.flybuy.sdk.notify.data.events

import com.radiusnetworks.flybuy.sdk.notify.room.database.NotifyDatabase
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Event

internal class DeleteEvents(
    private val repository: NotifyContext,
    private val events: List<Event>
) {

    suspend operator fun invoke() {
        val eventDao = NotifyDatabase.getInstance(repository.context).getEventDao()
        events.forEach { event ->
            eventDao.deleteEvent(event.guid)
        }
    }

}
