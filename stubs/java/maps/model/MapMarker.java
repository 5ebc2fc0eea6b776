// Stand-in for the Maps SDK's Marker under the name MapsActivity uses (between c2.k_2 and
// app.map.model.Marker); delegate hands out the marker's tag.
package maps.model;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

public class MapMarker extends c2.k_2 {
    public final Delegate delegate = new Delegate();

    public MapMarker(a2.b_2 map, c2.l_2 options) {
        super(map, options);
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        i();
    }

    /** The marker delegate (IMarkerDelegate). */
    public final class Delegate {
        /** The tag, as wrappers.ObjectUnwrapper takes it. */
        public Object getTagWrapper() throws RemoteException {
            return tag;
        }
    }
}
