/*
 * Checks two sort orders. DistanceComparator puts a site whose latitude doesn't parse ahead of
 * every located site, then orders the rest by nearness to a given Location. PickupDataComparator
 * orders location filters by ascending proximityToSite.
 */
package com.radiusnetworks.flybuy.sdk.pickup.helper

import android.location.Location
import com.radiusnetworks.flybuy.api.model.SiteModel
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import com.radiusnetworks.flybuy.sdk.pickup.data.LocationFilter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ComparatorsTest {
    @Test
    fun sitesSortByDistanceWithSitesWithoutALocationFirst() {
        val here = Location("test").apply { latitude = 40.7128; longitude = -74.006 }
        val far = Site(SiteModel(1, latitude = "40.7549", longitude = "-73.9840"), null)
        val near = Site(SiteModel(2, latitude = "40.7000", longitude = "-74.0150"), null)
        val nowhere = Site(SiteModel(3, latitude = "unknown"), null)
        // From here, near is roughly 1.6 km away and far roughly 5 km, so with nowhere first the
        // ids come out 3, 2, 1, though the input starts with far.
        assertEquals(listOf(3, 2, 1), listOf(far, near, nowhere).sortedWith(DistanceComparator(here)).map { it.id })
    }

    @Test
    fun locationFiltersSortByProximity() {
        val filters = listOf(LocationFilter(500, 1f, 1, 1f), LocationFilter(50, 1f, 1, 1f), LocationFilter(200, 1f, 1, 1f))
        assertEquals(listOf(50, 200, 500), filters.sortedWith(PickupDataComparator()).map { it.proximityToSite })
    }
}
