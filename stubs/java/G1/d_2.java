// Stand-in for Play services' GoogleApi (minified name), the base of the fused location client. Its
// calls answer at once: an API call (the last location is the only one the code makes) answers the
// platform's last known location, or null; an unregistration succeeds.
package G1;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class d_2 {
    /** GoogleApi.Settings */
    public static class a_2 {
        public static final a_2 b = new a_2();
    }

    public final Context context;

    public d_2(Context context, Activity activity, G1.a_2 api, G1.a_2.d_2.c_2 options, a_2 settings) {
        this.context = context;
    }

    /** Runs an API call: the last location. */
    public j2.i_2<Location> c(int method, H1.N_2 call) {
        Location location = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            // Without the permission there is no last location.
        }
        return new j2.i_2<>(location, null);
    }

    /** Unregisters the listener with this key. */
    public j2.i_2<Boolean> b(H1.i_2.a_2<?> key, int method) {
        return new j2.i_2<>(Boolean.TRUE, null);
    }
}
