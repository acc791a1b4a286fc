package com.radiusnetworks.flybuy.sdk.pickup.helper;

import com.radiusnetworks.flybuy.sdk.pickup.data.LocationFilter;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares two LocationFilters by the proximity of their Sites.
 */
public final class PickupDataComparator implements Comparator {
    @Override
    public final int compare(final Object o1, final Object o2) {
        // The smaller proximity sorts first.
        return ComparisonsKt.compareValues(((LocationFilter) o1).proximityToSite, ((LocationFilter) o2).proximityToSite);
    }
}
