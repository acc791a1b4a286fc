package com.radiusnetworks.flybuy.sdk.presence

/**
 * The side of presence that runs [PresenceService] for the locators a [PresenceLocatorFactory]
 * creates; [PresenceManager] is it.
 */
interface PresenceServiceInterface
