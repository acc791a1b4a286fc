/*
 * Asks the local notify repository to delete all stored campaigns.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

internal class ClearCampaignsAction(private val manager: NotifyOperation) {
    suspend fun clearCampaigns() {
        manager.localNotifyRepository.deleteAllCampaigns()
    }
}
