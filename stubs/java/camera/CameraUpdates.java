// Stand-in for the Maps SDK's CameraUpdateFactory under the name MapsActivity uses.
package camera;

import com.google.android.gms.maps.model.LatLng;

import app.map.CameraUpdate;

public class CameraUpdates {
    /** newLatLngZoom */
    public static CameraUpdate zoomTo(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
