// Part of the Maps SDK stand-in: hands the map to a ready-callback (either callback name) on the main looper.
package com.google.android.gms.maps;

import app.map.MapReadyCallback;

public final class MapReadyCall implements Runnable {
    final Object callback;
    final maps.GoogleMapWrapper map;

    public MapReadyCall(Object callback, a2.b_2 map) {
        this.callback = callback;
        this.map = (maps.GoogleMapWrapper) map;
    }

    @Override
    public void run() {
        if (callback instanceof MapReadyCallback) {
            ((MapReadyCallback) callback).onMapReady(map);
        } else {
            ((a2.d_2) callback).j(map);
        }
    }
}
