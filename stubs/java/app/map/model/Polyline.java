// Stand-in for the Maps SDK's Polyline: the line as added to its map; delegate removes it from the map.
package app.map.model;

import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    public final a2.b_2 map;
    public final List<LatLng> points;
    public final float width;
    public final int color;
    public List<PatternItem> pattern;
    public final Delegate delegate = new Delegate();

    public Polyline(a2.b_2 map, List<LatLng> points, float width, int color) {
        this.map = map;
        this.points = new ArrayList<>(points);
        this.width = width;
        this.color = color;
    }

    /** The polyline delegate (IPolylineDelegate). */
    public final class Delegate {
        public void remove() throws RemoteException {
            map.polylines.remove(Polyline.this);
        }
    }
}
