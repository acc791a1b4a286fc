/*
 * Holds process-wide ETA settings in a companion object: a shared Maps API context, a string-keyed
 * ETA cache, a replaceable clock and cache-timing values. configure() sets these, applies
 * ETA-config overrides, then marks configured.
 */
package com.radiusnetworks.flybuy.sdk.pickup.eta

import com.google.maps.GeoApiContext
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import java.time.Clock

class EtaSettings {
    companion object {
        val instance = EtaSettings()

        var geoApiContext: GeoApiContext? = null

        @JvmStatic
        val etaCache: MutableMap<String, ETAData> = mutableMapOf()

        @JvmStatic
        var clock: Clock = Clock.systemDefaultZone()

        var maxFloat = Float.MAX_VALUE

        // Overridden by the SDK's ETA config when present
        var minimumCacheInterval: Int = 2 * 60

        // Overridden by the SDK's ETA config when present
        var cacheFilterSecondsMultiplier: Double = .5

        var configured = false

        fun configure(apiKey: String?, newClock: Clock?) {
            // A null key keeps any earlier context instead of clearing it.
            if (apiKey != null) {
                geoApiContext = GeoApiContext.Builder()
                    .apiKey(apiKey)
                    .build();
            }
            newClock?.let {
                clock = newClock
            }
            // Each override keeps the current value when the config or its field is null, so the
            // defaults of 120 seconds and 0.5 remain.
            FlyBuyCore.sdkConfig.etaConfig?.let { eta ->
                minimumCacheInterval = eta.minimumETACacheInterval ?: minimumCacheInterval
            }
            FlyBuyCore.sdkConfig.etaConfig?.let { eta ->
                cacheFilterSecondsMultiplier = eta.cacheFilterETASecondsMultiplier ?: cacheFilterSecondsMultiplier
            }
            configured = true
        }
    }
}
