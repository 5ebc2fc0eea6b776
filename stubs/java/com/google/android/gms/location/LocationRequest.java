// Stand-in for Play services' LocationRequest: keeps the priority.
package com.google.android.gms.location;

import android.os.WorkSource;

/**
 * Only the priority is kept, and every other constructor argument is dropped, unlike in Play
 * services.
 */
public final class LocationRequest {
    public final int priority;

    public LocationRequest(int priority, long intervalMillis, long minUpdateIntervalMillis, long maxUpdateDelayMillis,
            long durationMillis, long expirationRealtimeMillis, int maxUpdates, float minUpdateDistanceMeters,
            boolean waitForAccurateLocation, long maxUpdateAgeMillis, int granularity, int throttleBehavior,
            boolean bypass, WorkSource workSource, Object impersonation) {
        this.priority = priority;
    }
}
