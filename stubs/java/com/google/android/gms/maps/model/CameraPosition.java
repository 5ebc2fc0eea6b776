// Stand-in for the Maps SDK's CameraPosition: where the camera looks (target, zoom, tilt, bearing).
// The minified code reads the zoom as field o.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;
    /** Same as zoom, under the minified name. */
    public final float o;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
        this.o = zoom;
    }
}
