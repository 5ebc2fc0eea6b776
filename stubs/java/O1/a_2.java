// Stand-in for static helpers that the minifier merged into one class: the Maps SDK's
// CameraUpdateFactory (newLatLng, newLatLngZoom, newLatLngBounds) and an Intent factory.
package O1;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.map.CameraUpdate;

public class a_2 {
    /** An intent for the given activity class. */
    public static Intent g(Context context, Class<?> cls) {
        return new Intent(context, cls);
    }

    /** newLatLng: keeps the zoom. */
    public static CameraUpdate v(LatLng target) {
        return new CameraUpdate(target, Float.NaN);
    }

    /** newLatLngBounds; the padding only matters to a renderer. */
    public static CameraUpdate w(LatLngBounds bounds, int padding) {
        return new CameraUpdate(bounds, Float.NaN);
    }

    /** newLatLngZoom */
    public static CameraUpdate x(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
