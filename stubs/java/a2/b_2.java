// Stand-in for the Maps SDK's GoogleMap (minified name). It draws nothing: it keeps the markers,
// circles, lines and ground overlays the code adds, the camera and the UI settings, so that code and
// tests can read them back.
package a2;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import app.map.GoogleMapDelegate;
import app.map.UiSettingsDelegate;
import app.map.model.GroundOverlayOptions;
import app.map.model.Marker;
import app.map.model.Polyline;

public class b_2 {
    /** OnMapLoadedCallback: called once the map has loaded. */
    public interface a_2 {
        void a();
    }

    /** The map's delegate (clear, style, listeners). */
    public final GoogleMapDelegate a = new GoogleMapDelegate(this);
    public final List<Marker> markers = new ArrayList<>();
    public final List<c2.d_2> circles = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final List<GroundOverlayOptions> groundOverlays = new ArrayList<>();
    public final UiSettingsDelegate uiSettings = new UiSettingsDelegate();
    public CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    /** The bounds the camera was last fitted to, or null. */
    public LatLngBounds bounds;

    /** Adds a circle. */
    public void a(c2.d_2 options) {
        circles.add(options);
    }

    /** Adds a marker. */
    public Marker c(c2.l_2 options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    /** Adds a polyline. */
    public Polyline d(c2.o_2 options) {
        Polyline line = new Polyline(this, options.n, options.o, options.p);
        polylines.add(line);
        return line;
    }

    /** Animates the camera; without rendering this is the same as moving it. */
    public void e(a2.a_2 update) {
        h(update);
    }

    /** The camera position. */
    public CameraPosition f() {
        return camera;
    }

    /** The UI settings. */
    public A2.b_2 g() {
        return new A2.b_2(uiSettings);
    }

    /** Moves the camera. A bounds update centres the camera on them, zoomed to their span. */
    public void h(a2.a_2 update) {
        Object value = update.value;
        if (value instanceof CameraPosition) {
            camera = (CameraPosition) value;
        } else if (value instanceof LatLng) {
            camera = new CameraPosition((LatLng) value, Float.isNaN(update.zoom) ? camera.zoom : update.zoom, camera.tilt, camera.bearing);
        } else if (value instanceof LatLngBounds) {
            bounds = (LatLngBounds) value;
            LatLng sw = bounds.southwest;
            LatLng ne = bounds.northeast;
            double span = Math.max(Math.max(ne.latitude - sw.latitude, ne.longitude - sw.longitude), 1e-6);
            float zoom = (float) Math.min(21, Math.max(2, Math.log(360 / span) / Math.log(2)));
            LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            camera = new CameraPosition(centre, zoom, camera.tilt, camera.bearing);
        }
    }

    /** Sets the loaded callback. Nothing renders, so it is never called. */
    public void i(a_2 callback) {
    }
}
