// Stand-in for the Maps SDK's Marker (minified name). Holds what the code sets on it; removing it takes
// it off its map. maps.model.MapMarker and app.map.model.Marker add the other names of the same calls.
package c2;

import com.google.android.gms.maps.model.LatLng;

public class k_2 {
    public final a2.b_2 map;
    public LatLng position;
    public String title;
    public String snippet;
    public float anchorU;
    public float anchorV;
    public Object tag;
    public boolean infoWindowShown;

    public k_2(a2.b_2 map, l_2 options) {
        this.map = map;
        this.position = options.n;
        this.title = options.o;
        this.snippet = options.p;
        this.anchorU = options.r;
        this.anchorV = options.s;
    }

    /** getTitle */
    public String b() {
        return title;
    }

    /** hideInfoWindow */
    public void c() {
        infoWindowShown = false;
    }

    /** isInfoWindowShown */
    public boolean d() {
        return infoWindowShown;
    }

    /** remove */
    public void e() {
        infoWindowShown = false;
        map.markers.remove(this);
    }

    /** setPosition */
    public void f(LatLng position) {
        this.position = position;
    }

    /** setSnippet */
    public void g(String snippet) {
        this.snippet = snippet;
    }

    /** setTag */
    public void h(Object tag) {
        this.tag = tag;
    }

    /** showInfoWindow: one info window at a time, as on the map. */
    public void i() {
        for (k_2 other : map.markers) {
            other.infoWindowShown = false;
        }
        infoWindowShown = true;
    }
}
