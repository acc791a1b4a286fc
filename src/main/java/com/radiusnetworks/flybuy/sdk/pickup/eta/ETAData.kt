/*
 * Mutable ETA cache record; last ETA value and fetch time are nullable.
 */
package com.radiusnetworks.flybuy.sdk.pickup.eta

import java.time.Instant

data class ETAData(
    var lastComputedETASeconds: Int?,
    var lastETAFetchedAt: Instant?,
    var cachedETAExpirySeconds: Int,
    var directionsFailed: Boolean
)
