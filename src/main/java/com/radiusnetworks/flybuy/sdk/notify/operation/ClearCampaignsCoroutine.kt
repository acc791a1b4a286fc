package com.radiusnetworks.flybuy.sdk.notify.operation

import com.radiusnetworks.flybuy.sdk.notify.room.dao.CampaignDao2

/** Clears the stored Notify campaigns. */
public suspend fun NotifyOperation.clearCampaigns() {
    (localNotifyRepository.notificationDatabase.campaignDao() as CampaignDao2).clearCampaigns()
}
