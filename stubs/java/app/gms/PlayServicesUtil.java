// Stand-in for Play services' GooglePlayServicesUtilLight under the name MapActivity uses (see F1.j_2).
package app.gms;

import android.content.Context;

public class PlayServicesUtil extends F1.j_2 {
    public static int isAvailable(Context context, int minVersion) {
        return b(context, minVersion);
    }

    public static boolean isUserResolvableError(int errorCode) {
        return c(errorCode);
    }

    public static boolean isUpdating(Context context) {
        return d(context);
    }
}
