// Stand-in for Play services' GooglePlayServicesUtilLight (minified name): available (0), nothing to
// resolve, not updating.
package F1;

import android.content.Context;

public class j_2 {
    /** isGooglePlayServicesAvailable */
    public static int b(Context context, int minVersion) {
        return e_2.d.b(context, minVersion);
    }

    /** isUserResolvableError */
    public static boolean c(int errorCode) {
        return false;
    }

    /** whether Play services are being updated */
    public static boolean d(Context context) {
        return false;
    }
}
