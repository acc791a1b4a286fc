/*
 * Reports whether a campaign's last send time falls on today, judged by the operation's clock.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.sdk.util.isToday

internal class WasSentTodayAction(private val manager: NotifyOperation, private val campaignId: Int) {
    suspend fun wasSentToday(): Boolean {
        val lastSentTime = manager.localNotifyRepository.getLastSentTime(campaignId)
        // A campaign with no recorded send time counts as not sent today.
        return lastSentTime?.isToday(manager.clock) ?: false
    }
}
