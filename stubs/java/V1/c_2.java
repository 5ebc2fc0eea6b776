// Stand-in for Play services' FusedLocationProviderClient (minified name); see G1.d_2. Location updates
// never arrive: the registration message goes to a handler that drops it.
package V1;

import android.app.Activity;
import android.content.Context;

public class c_2 extends G1.d_2 {
    /** The location API. */
    public static final G1.a_2 i = new G1.a_2();

    public final H1.e_2 h = new H1.e_2();

    public c_2(Context context, Activity activity, G1.a_2 api, G1.a_2.d_2.c_2 options, G1.d_2.a_2 settings) {
        super(context, activity, api, options, settings);
    }
}
