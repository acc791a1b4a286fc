// Stand-in for Google Play services' FusedLocationProviderClient (see LocationServices.java): the
// last location is the one the device last reported to LocationServices.setLastLocation.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public class FusedLocationProviderClient {
    FusedLocationProviderClient() {}

    public Task<Location> getLastLocation() {
        return Task.forResult(LocationServices.lastLocation);
    }
}
