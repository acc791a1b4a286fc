// Stand-in for Google Play services' location and geofencing (a host app that is not on this
// device; its jars stay off the classpath). It holds the device's last location and the
// registered geofences with their PendingIntents. When the device moves into a geofence that
// reports entering (setLastLocation), its PendingIntent is sent with the extras that
// GeofencingEvent.fromIntent reads; sendGeofenceError sends an error event to every registered
// PendingIntent, as Play services does when geofencing becomes unavailable. Geofences added with
// INITIAL_TRIGGER_ENTER that already hold the last location fire at once (GeofencingClient).
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {
    static final class Registered {
        final Geofence geofence;
        final PendingIntent pendingIntent;

        Registered(Geofence geofence, PendingIntent pendingIntent) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
        }
    }

    static volatile Location lastLocation;
    static final Map<String, Registered> geofences = new LinkedHashMap<>();

    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient();
    }

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient(context);
    }

    /** The request ids of the registered geofences, in the order they were added. */
    public static List<String> getRegisteredGeofenceIds() {
        synchronized (geofences) {
            return new ArrayList<>(geofences.keySet());
        }
    }

    /**
     * The device reports a new location. Each entering geofence that holds the new location but not
     * the previous one fires its PendingIntent; returns the request ids that fired.
     */
    public static List<String> setLastLocation(Context context, Location location) {
        Location previous = lastLocation;
        lastLocation = location;
        Map<PendingIntent, List<String>> entered = new LinkedHashMap<>();
        synchronized (geofences) {
            for (Registered r : geofences.values()) {
                Geofence g = r.geofence;
                // Only enter transitions ever fire here; Play services also sends exit transitions
                // when the device leaves a geofence.
                if ((g.transitionTypes & Geofence.GEOFENCE_TRANSITION_ENTER) != 0
                        && location != null && inside(g, location)
                        && (previous == null || !inside(g, previous))) {
                    entered.computeIfAbsent(r.pendingIntent, k -> new ArrayList<>()).add(g.requestId);
                }
            }
        }
        return sendEnter(context, entered);
    }

    /** Sends each PendingIntent an enter event for its request ids; returns the ids sent. */
    static List<String> sendEnter(Context context, Map<PendingIntent, List<String>> entered) {
        List<String> fired = new ArrayList<>();
        for (Map.Entry<PendingIntent, List<String>> e : entered.entrySet()) {
            Intent extras = new Intent()
                    .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                    .putExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, e.getValue().toArray(new String[0]));
            send(context, e.getKey(), extras);
            fired.addAll(e.getValue());
        }
        return fired;
    }

    /** Sends an error event with the given GeofenceStatusCodes code to every registered PendingIntent. */
    public static void sendGeofenceError(Context context, int errorCode) {
        List<PendingIntent> intents = new ArrayList<>();
        synchronized (geofences) {
            for (Registered r : geofences.values()) {
                if (!intents.contains(r.pendingIntent)) intents.add(r.pendingIntent);
            }
        }
        for (PendingIntent p : intents) {
            send(context, p, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, errorCode));
        }
    }

    static boolean inside(Geofence g, Location location) {
        float[] distance = new float[1];
        Location.distanceBetween(g.latitude, g.longitude, location.getLatitude(), location.getLongitude(), distance);
        return distance[0] <= g.radius;
    }

    private static void send(Context context, PendingIntent pendingIntent, Intent extras) {
        try {
            pendingIntent.send(context, 0, extras);
        } catch (PendingIntent.CanceledException e) {
            synchronized (geofences) {
                geofences.values().removeIf(r -> r.pendingIntent.equals(pendingIntent));
            }
        }
    }
}
