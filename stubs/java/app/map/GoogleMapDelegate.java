// Stand-in for the Maps SDK's map delegate (IGoogleMapDelegate): clears its map; nothing renders, so the
// style and listeners it is given are not used. Every call declares RemoteException, as the code catches it.
package app.map;

import android.os.RemoteException;

import app.map.model.GeoJsonData;
import app.map.model.Marker;

public class GoogleMapDelegate {
    public final a2.b_2 map;

    public GoogleMapDelegate(a2.b_2 map) {
        this.map = map;
    }

    /** Removes every marker, circle, line and overlay. */
    public void clear() throws RemoteException {
        for (Marker marker : map.markers) {
            marker.infoWindowShown = false;
        }
        map.markers.clear();
        map.circles.clear();
        map.polylines.clear();
        map.groundOverlays.clear();
    }

    public void resetMinMaxZoomPreference() throws RemoteException {
    }

    public void setMapStyle(GeoJsonData style) throws RemoteException {
    }

    public void setInfoWindowAdapter(ListenerAdapter adapter) throws RemoteException {
    }

    public void setOnMarkerClickListener(ListenerAdapter listener) throws RemoteException {
    }

    public void setOnInfoWindowClickListener(ListenerAdapter listener) throws RemoteException {
    }

    public void setOnMapClickListener(ListenerAdapter listener) throws RemoteException {
    }

    public void setOnCameraIdleListener(ListenerAdapter listener) throws RemoteException {
    }
}
