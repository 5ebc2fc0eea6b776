// Stand-in for the Maps SDK's UI-settings delegate under real method names; b2.d_2 takes them.
package app.map;

import android.os.RemoteException;

public class UiSettingsDelegate extends b2.d_2 {
    public void setZoomControlsEnabled(boolean enabled) throws RemoteException {
        V0(enabled);
    }

    public void enableCompass() throws RemoteException {
        c0();
    }

    public void enableRotateGestures() throws RemoteException {
        M();
    }

    public void setMapToolbarEnabled(boolean enabled) throws RemoteException {
        a1(enabled);
    }
}
