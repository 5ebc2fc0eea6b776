// Stand-in for the Maps SDK's GroundOverlayOptions: an image laid over the map at a position or over bounds.
package app.map.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.CameraUpdate;

public class GroundOverlayOptions {
    public CameraUpdate image;
    public LatLng position;
    public LatLngBounds bounds;
}
