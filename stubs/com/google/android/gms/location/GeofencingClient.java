// Stand-in for Google Play services' GeofencingClient (see LocationServices.java): keeps the
// registered geofences with their PendingIntents; with INITIAL_TRIGGER_ENTER, the added geofences
// that already hold the last location send their PendingIntent an enter event at once.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {
    private final Context context;

    GeofencingClient(Context context) {
        this.context = context;
    }

    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        Location location = LocationServices.lastLocation;
        Map<PendingIntent, List<String>> inside = new LinkedHashMap<>();
        synchronized (LocationServices.geofences) {
            for (Geofence geofence : request.geofences) {
                LocationServices.geofences.put(geofence.requestId, new LocationServices.Registered(geofence, pendingIntent));
                if ((request.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0
                        && location != null && LocationServices.inside(geofence, location)) {
                    inside.computeIfAbsent(pendingIntent, k -> new ArrayList<>()).add(geofence.requestId);
                }
            }
        }
        LocationServices.sendEnter(context, inside);
        // The returned task is already complete, unlike Play services, whose task completes only
        // after the Play services process answers.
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
