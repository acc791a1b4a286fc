/*
 * Fetches one campaign by its id from the campaign DAO of the local notify database.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

internal class FindCampaignByIdAction(private val manager: NotifyOperation, private val campaignId: Int) {
    suspend fun findCampaignById() = manager.localNotifyRepository.database.getCampaignDao().findById(campaignId)
}
