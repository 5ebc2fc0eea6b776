// Stand-in for Play services' RuntimeRemoteException (minified name): a RemoteException rethrown unchecked.
package I5;

import android.os.RemoteException;

public class r_2 extends RuntimeException {
    public r_2(RemoteException cause) {
        super(cause);
    }
}
