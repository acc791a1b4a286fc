/*
 * Queries the site DAO of the local notify database for sites matching the given beacon minor
 * value.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

internal class FindSitesByBeaconMinorAction(
    private val manager: NotifyOperation,
    private val beaconMinor: Int
) {
    suspend fun findSitesByBeaconMinor() = manager.localNotifyRepository.database.getSiteDao().findSitesByBeaconMinor(beaconMinor)
}
