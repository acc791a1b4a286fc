/*
 * Checks that EtaSettings.configure builds the Google Maps API context from a key and keeps the
 * given clock, and that it copies only the ETA values present in FlyBuyCore.sdkConfig. A second
 * call with a null key and a null clock keeps the earlier context and clock. Values missing from
 * the new config keep what they had before, so settings build up across calls.
 */
package com.radiusnetworks.flybuy.sdk.pickup.eta

import com.radiusnetworks.flybuy.api.model.ETASettings
import com.radiusnetworks.flybuy.sdk.FlyBuyCore
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Clock
import java.time.Instant
import java.time.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class EtaSettingsTest {
    @Test
    fun configureBuildsTheContextAndTakesTheEtaConfigValuesThatArePresent() {
        // A fixed clock, so the same instance can be checked with assertSame.
        val clock = Clock.fixed(Instant.parse("2026-01-05T10:00:00Z"), ZoneOffset.UTC)
        FlyBuyCore.sdkConfig = SdkConfig(etaConfig = ETASettings(minimumETACacheInterval = 300))
        EtaSettings.configure("maps-key", clock)
        val context = EtaSettings.geoApiContext
        assertNotNull(context)
        assertSame(clock, EtaSettings.clock)
        // minimumETACacheInterval from the config becomes minimumCacheInterval.
        assertEquals(300, EtaSettings.minimumCacheInterval)
        // The multiplier is absent from the config, so the default stays.
        assertEquals(0.5, EtaSettings.cacheFilterSecondsMultiplier, 0.0)
        assertTrue(EtaSettings.configured)

        FlyBuyCore.sdkConfig = SdkConfig(etaConfig = ETASettings(cacheFilterETASecondsMultiplier = 2.0))
        // With null arguments the context and the clock are kept, and the config only brings in
        // the multiplier.
        EtaSettings.configure(null, null)
        assertSame(context, EtaSettings.geoApiContext)
        assertSame(clock, EtaSettings.clock)
        // The new config has no interval, so 300 from the first call stays.
        assertEquals(300, EtaSettings.minimumCacheInterval)
        assertEquals(2.0, EtaSettings.cacheFilterSecondsMultiplier, 0.0)
    }
}
