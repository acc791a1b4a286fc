/*
 * Returns the last sent time that the local notify repository has stored for one campaign.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

internal class GetLastSentTimeAction(private val notifyOperation: NotifyOperation, private val campaignId: Int) {
    suspend fun getLastSentTime() = notifyOperation.localNotifyRepository.getLastSentTime(campaignId)
}
