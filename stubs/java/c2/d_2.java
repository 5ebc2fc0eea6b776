// Stand-in for the Maps SDK's CircleOptions (minified name): centre n, radius o, stroke width p,
// stroke colour q, fill colour r. The map keeps the options of each circle added.
package c2;

import com.google.android.gms.maps.model.LatLng;

public class d_2 {
    public LatLng n;
    public double o;
    public float p;
    public int q;
    public int r;
}
