// Stand-in for the Maps SDK's map delegate (IGoogleMapDelegate): clears its map and keeps the style and
// listeners it is given. Every call declares RemoteException, as the code catches it.
package app.map;

import android.os.RemoteException;

import app.map.model.GeoJsonData;
import app.map.model.Marker;

public class GoogleMapDelegate {
    public final a2.b_2 map;
    public GeoJsonData style;
    public ListenerAdapter infoWindowAdapter;
    public ListenerAdapter markerClickListener;
    public ListenerAdapter infoWindowClickListener;
    public ListenerAdapter mapClickListener;
    public ListenerAdapter cameraIdleListener;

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
        this.style = style;
    }

    public void setInfoWindowAdapter(ListenerAdapter adapter) throws RemoteException {
        infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(ListenerAdapter listener) throws RemoteException {
        markerClickListener = listener;
    }

    public void setOnInfoWindowClickListener(ListenerAdapter listener) throws RemoteException {
        infoWindowClickListener = listener;
    }

    public void setOnMapClickListener(ListenerAdapter listener) throws RemoteException {
        mapClickListener = listener;
    }

    public void setOnCameraIdleListener(ListenerAdapter listener) throws RemoteException {
        cameraIdleListener = listener;
    }
}
