// Stand-in for Play services' RuntimeRemoteException under the name MapsActivity uses (see I5.r_2).
package errors;

import android.os.RemoteException;

public class RemoteCallException extends I5.r_2 {
    public RemoteCallException(RemoteException cause) {
        super(cause);
    }
}
