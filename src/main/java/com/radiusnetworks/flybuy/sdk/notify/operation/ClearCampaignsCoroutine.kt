package com.radiusnetworks.flybuy.sdk.notify.operation

/** Clears the stored Notify campaigns. */
public suspend fun NotifyOperation.clearCampaigns() {
    ClearCampaignsAction(this).clearCampaigns()
}
