// Stand-in for the Maps SDK's GoogleMap under the name MapActivity uses; the map's work is in a2.b_2
// (the minified name), this adds the real-named calls.
package app.map;

import com.google.android.gms.maps.model.CameraPosition;

import app.map.model.GroundOverlayOptions;
import app.map.model.Marker;
import app.map.model.MarkerOptions;
import app.map.model.Polyline;
import app.map.model.PolylineOptions;

public class GoogleMapWrapper extends a2.b_2 {
    /** OnMapLoadedCallback under its real method name. */
    public interface CancelableCallback extends a2.b_2.a_2 {
        void onMapLoaded();

        default void a() {
            onMapLoaded();
        }
    }

    public final GoogleMapDelegate delegate = a;

    public Marker addMarker(MarkerOptions options) {
        c2.l_2 o = new c2.l_2();
        o.n = options.position;
        o.o = options.title;
        o.p = options.snippet;
        o.q = options.icon;
        o.r = options.anchorU;
        o.s = options.anchorV;
        return c(o);
    }

    public Polyline addPolyline(PolylineOptions options) {
        c2.o_2 o = new c2.o_2();
        o.n.addAll(options.points);
        o.o = options.width;
        o.p = options.color;
        Polyline line = d(o);
        line.pattern = options.pattern;
        return line;
    }

    /**
     * The library returns the added GroundOverlay; this stub returns nothing and only stores the
     * options in groundOverlays.
     */
    public void addGroundOverlay(GroundOverlayOptions options) {
        groundOverlays.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        e(update);
    }

    public void moveCamera(CameraUpdate update) {
        h(update);
    }

    public CameraPosition getCameraPosition() {
        return f();
    }

    public UiSettingsWrapper getUiSettings() {
        return new UiSettingsWrapper(uiSettings);
    }

    /** setOnMapLoadedCallback */
    public void setPendingCallback(a2.b_2.a_2 callback) {
        i(callback);
    }
}
