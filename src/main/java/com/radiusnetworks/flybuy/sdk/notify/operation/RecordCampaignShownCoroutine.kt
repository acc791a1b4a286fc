/*
 * Stores a shown record for the campaign id through the trigger-event DAO, timestamped by the
 * operation's injected clock rather than the system clock.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.sdk.notify.room.dao.TriggerEventDaoImpl
import java.time.Instant

public suspend fun NotifyOperation.recordCampaignShown(id: Int) {
    (localNotifyRepository.database
            .getTriggerEventDao() as TriggerEventDaoImpl)
            .recordShown(id, Instant.now(clock))
}
