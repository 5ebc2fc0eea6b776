// Stand-in for the Maps SDK's UI-settings delegate (minified name); nothing renders, so the settings do nothing.
package b2;

import android.os.RemoteException;

public class d_2 {
    /** setMapToolbarEnabled */
    public void a1(boolean enabled) throws RemoteException {
    }

    /** enables the compass */
    public void c0() throws RemoteException {
    }

    /** enables rotate gestures */
    public void M() throws RemoteException {
    }

    /** setZoomControlsEnabled */
    public void V0(boolean enabled) throws RemoteException {
    }
}
