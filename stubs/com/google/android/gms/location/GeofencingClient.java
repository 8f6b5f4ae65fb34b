/*
 * Stand-in for Google Play services' GeofencingClient: keeps the added geofences in memory, per
 * PendingIntent, for the whole process. It never watches the device's position, so no transition
 * (not even the initial trigger) is sent on its own: a test delivers one with
 * GeofencingEvent.standInFillTransitionIntent. Not Google's implementation.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingClient {

    private static final Map<PendingIntent, List<Geofence>> sFences = new LinkedHashMap<>();

    GeofencingClient() {
    }

    /**
     * A geofence replaces any registered one with the same request id. The task is already
     * complete.
     */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            throw new IllegalArgumentException("PendingIntent can't be null.");
        }
        synchronized (sFences) {
            for (Geofence geofence : request.getGeofences()) {
                removeRequestId(geofence.getRequestId());
            }
            List<Geofence> fences = sFences.get(pendingIntent);
            if (fences == null) {
                fences = new ArrayList<>();
                sFences.put(pendingIntent, fences);
            }
            fences.addAll(request.getGeofences());
        }
        return Tasks.forResult(null);
    }

    /**
     * Drops every geofence added with this PendingIntent. The task is already complete.
     */
    public Task<Void> removeGeofences(PendingIntent pendingIntent) {
        synchronized (sFences) {
            sFences.remove(pendingIntent);
        }
        return Tasks.forResult(null);
    }

    /**
     * Drops the geofences with these request ids, whatever PendingIntent added them. The task is
     * already complete.
     */
    public Task<Void> removeGeofences(List<String> geofenceRequestIds) {
        synchronized (sFences) {
            for (String requestId : geofenceRequestIds) {
                removeRequestId(requestId);
            }
        }
        return Tasks.forResult(null);
    }

    private static void removeRequestId(String requestId) {
        Iterator<List<Geofence>> lists = sFences.values().iterator();
        while (lists.hasNext()) {
            List<Geofence> fences = lists.next();
            Iterator<Geofence> it = fences.iterator();
            while (it.hasNext()) {
                if (it.next().getRequestId().equals(requestId)) {
                    it.remove();
                }
            }
            if (fences.isEmpty()) {
                lists.remove();
            }
        }
    }

    /** The registered geofence with this request id, or null. */
    static Geofence findRegistered(String requestId) {
        synchronized (sFences) {
            for (List<Geofence> fences : sFences.values()) {
                for (Geofence geofence : fences) {
                    if (geofence.getRequestId().equals(requestId)) {
                        return geofence;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Stand-in only: a copy of the registered geofences, per PendingIntent, in the order added.
     */
    public static Map<PendingIntent, List<Geofence>> standInGetRegisteredGeofences() {
        synchronized (sFences) {
            Map<PendingIntent, List<Geofence>> copy = new LinkedHashMap<>();
            for (Map.Entry<PendingIntent, List<Geofence>> entry : sFences.entrySet()) {
                copy.put(entry.getKey(), Collections.unmodifiableList(new ArrayList<>(entry.getValue())));
            }
            return Collections.unmodifiableMap(copy);
        }
    }

    /**
     * Stand-in only: removes every geofence, for tests.
     */
    public static void standInReset() {
        synchronized (sFences) {
            sFences.clear();
        }
    }
}
