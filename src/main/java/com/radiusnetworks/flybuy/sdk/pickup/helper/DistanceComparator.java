/*
 * Sorts Site objects nearest-first from one fixed reference location. A site with no location gets
 * a null distance instead of a number.
 */
package com.radiusnetworks.flybuy.sdk.pickup.helper;

import android.location.Location;

import com.radiusnetworks.flybuy.sdk.data.room.domain.Site;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

/**
 * Compares two Sites by the distance of their locations to the provided location. Sites without a location sort
 * first.
 */
public final class DistanceComparator implements Comparator {
    public final Location location;

    public DistanceComparator(final Location location) {
        this.location = location;
    }

    @Override
    public final int compare(final Object o1, final Object o2) {
        Float firstDistance = null;
        // The raw Comparator casts each argument to Site, so comparing anything else throws
        // ClassCastException.
        Location firstLocation = ((Site) o1).getLocation();
        if (firstLocation != null) {
            firstDistance = firstLocation.distanceTo(this.location);
        }
        Float secondDistance = null;
        Location secondLocation = ((Site) o2).getLocation();
        if (secondLocation != null) {
            secondDistance = secondLocation.distanceTo(this.location);
        }
        // compareValues puts null before any number and treats two nulls as equal. For example,
        // sites at 120 m and 40 m sort as 40 m then 120 m, after any site that has no location.
        return ComparisonsKt.compareValues(firstDistance, secondDistance);
    }
}
