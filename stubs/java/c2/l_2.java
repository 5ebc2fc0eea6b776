// Stand-in for the Maps SDK's MarkerOptions (minified name): position n, title o, snippet p, icon q,
// anchor r/s (bottom middle by default).
package c2;

import com.google.android.gms.maps.model.LatLng;

public class l_2 {
    public LatLng n;
    public String o;
    public String p;
    public a2.a_2 q;
    public float r = 0.5f;
    public float s = 1.0f;

    /** position */
    public l_2 e(LatLng position) {
        n = position;
        return this;
    }
}
