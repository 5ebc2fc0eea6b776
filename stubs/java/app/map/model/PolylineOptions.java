// Stand-in for the Maps SDK's PolylineOptions under the name MapActivity uses.
package app.map.model;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions {
    public float width = 10;
    public int color = 0xff000000;
    public List<PatternItem> pattern;
    public final List<LatLng> points = new ArrayList<>();
}
