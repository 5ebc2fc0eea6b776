// Stand-in for the location-update registration call (minified name): a listener and its request.
package D;

import com.google.android.gms.location.LocationRequest;

public class f_2 {
    public f_2(V1.b_2 listener, LocationRequest request) {
    }
}
