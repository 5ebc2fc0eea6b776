// Stand-in for Play services' LocationResult: the batch of locations n.
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

public final class LocationResult {
    public final List<Location> n;

    public LocationResult(List<Location> locations) {
        this.n = locations;
    }
}
