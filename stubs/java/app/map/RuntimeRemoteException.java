// Stand-in for Play services' RuntimeRemoteException under the name MapActivity uses (see I5.r_2).
package app.map;

import android.os.RemoteException;

public class RuntimeRemoteException extends I5.r_2 {
    public RuntimeRemoteException(RemoteException cause) {
        super(cause);
    }
}
