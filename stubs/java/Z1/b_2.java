// Stand-in for Play services' LocationCallback (minified name): a receives each batch of locations.
package Z1;

import com.google.android.gms.location.LocationResult;

public abstract class b_2 {
    public void a(LocationResult result) {
    }
}
