/*
 * Immutable value of four settings, with value equality, hashing and a readable string over all
 * four fields.
 */
package com.radiusnetworks.flybuy.sdk.pickup.data;

public final class LocationFilter {
    public final float intervalSeconds;
    public final int priority;
    public final int proximityToSite;
    public final float smallestDisplacement;

    /**
     * Argument order differs from field declaration order: proximityToSite, then intervalSeconds,
     * priority and smallestDisplacement.
     */
    public LocationFilter(int proximityToSite, float intervalSeconds, int priority, float smallestDisplacement) {
        this.proximityToSite = proximityToSite;
        this.intervalSeconds = intervalSeconds;
        this.priority = priority;
        this.smallestDisplacement = smallestDisplacement;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof LocationFilter)) return false;
        LocationFilter filter = (LocationFilter) other;
        if (this.proximityToSite != filter.proximityToSite) return false;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f;
        // hashCode treats these cases the same way.
        if (Float.compare(this.intervalSeconds, filter.intervalSeconds) != 0) return false;
        if (this.priority != filter.priority) return false;

        return Float.compare(this.smallestDisplacement, filter.smallestDisplacement) == 0;
    }

    @Override
    public final int hashCode() {
        // Each field is folded in as result*31 plus its hash. For example, with every field zero
        // the result is 0*31 = 0 at each step.
        int result = Integer.hashCode(proximityToSite) * 31;
        result = (result + Float.hashCode(intervalSeconds)) * 31;
        result = (result + Integer.hashCode(priority)) * 31;
        return result + Float.hashCode(smallestDisplacement);
    }

    @Override
    public final String toString() {
        return "LocationFilter(proximityToSite=" + proximityToSite + ", intervalSeconds=" + intervalSeconds + ", priority=" + priority + ", smallestDisplacement=" + smallestDisplacement + ")";
    }
}
