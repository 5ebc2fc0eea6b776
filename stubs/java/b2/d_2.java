// Stand-in for the Maps SDK's UI-settings delegate (minified name); it keeps the settings.
package b2;

import android.os.RemoteException;

public class d_2 {
    public boolean mapToolbarEnabled = true;
    public boolean compassEnabled;
    public boolean rotateGesturesEnabled;
    public boolean zoomControlsEnabled;

    /** setMapToolbarEnabled */
    public void a1(boolean enabled) throws RemoteException {
        mapToolbarEnabled = enabled;
    }

    /** enables the compass */
    public void c0() throws RemoteException {
        compassEnabled = true;
    }

    /** enables rotate gestures */
    public void M() throws RemoteException {
        rotateGesturesEnabled = true;
    }

    /** setZoomControlsEnabled */
    public void V0(boolean enabled) throws RemoteException {
        zoomControlsEnabled = enabled;
    }
}
