/*
 * Refreshing consists only of pruning trigger events in the local repository.
 */
package com.radiusnetworks.flybuy.sdk.notify.operation

public suspend fun NotifyOperation.refreshNotifications() {
    localNotifyRepository.pruneTriggerEvents()
}
