// Stand-in for the Maps SDK's PolylineOptions (minified name): points n, width o, colour p.
package c2;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class o_2 {
    public final List<LatLng> n = new ArrayList<>();
    public float o = 10;
    public int p = 0xff000000;
}
