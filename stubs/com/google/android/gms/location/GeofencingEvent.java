// Stand-in for Google Play services' GeofencingEvent (see LocationServices.java): read back from
// the extras that LocationServices puts on a geofence's PendingIntent when it fires.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {
    static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";
    static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    static final String EXTRA_GEOFENCE_IDS = "com.google.android.gms.location.EXTRA_GEOFENCE_IDS";

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        if (intent == null || !(intent.hasExtra(EXTRA_ERROR_CODE) || intent.hasExtra(EXTRA_TRANSITION))) {
            return null;
        }
        List<Geofence> geofences = null;
        String[] ids = intent.getStringArrayExtra(EXTRA_GEOFENCE_IDS);
        if (ids != null) {
            geofences = new ArrayList<>();
            for (String id : ids) {
                // Each triggering geofence is rebuilt here from its request id alone, with zeros
                // for the other numeric arguments and the enter transition, whatever was
                // registered; Play services returns the geofences as added.
                geofences.add(new Geofence(id, 0, 0, 0, Geofence.GEOFENCE_TRANSITION_ENTER));
            }
        }
        return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
                intent.getIntExtra(EXTRA_TRANSITION, -1), geofences);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
