// Stand-in for Google Play services' GeofencingClient (see LocationServices.java): keeps the
// registered geofences with their PendingIntents.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;

import java.util.List;

public class GeofencingClient {
    GeofencingClient() {}

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        synchronized (LocationServices.geofences) {
            for (Geofence geofence : request.geofences) {
                LocationServices.geofences.put(geofence.requestId, new LocationServices.Registered(geofence, pendingIntent));
            }
        }
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        synchronized (LocationServices.geofences) {
            LocationServices.geofences.keySet().removeAll(requestIds);
        }
        return Task.forResult(null);
    }

    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (LocationServices.geofences) {
            LocationServices.geofences.values().removeIf(r -> r.pendingIntent.equals(pendingIntent));
        }
        return Task.forResult(null);
    }
}
