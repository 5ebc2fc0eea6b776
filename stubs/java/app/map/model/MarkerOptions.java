// Stand-in for the Maps SDK's MarkerOptions under the name MapActivity uses (anchor at the bottom middle by default).
package app.map.model;

import com.google.android.gms.maps.model.LatLng;

import app.map.CameraUpdate;

public class MarkerOptions {
    public LatLng position;
    public String title;
    public String snippet;
    public CameraUpdate icon;
    public float anchorU = 0.5f;
    public float anchorV = 1.0f;

    public MarkerOptions setPosition(LatLng position) {
        this.position = position;
        return this;
    }
}
