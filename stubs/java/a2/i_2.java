// Stand-in for the Maps SDK's map-fragment lifecycle delegate (minified name); its field b asks for the map.
package a2;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.google.android.gms.maps.MapReadyCall;

public class i_2 implements P1.c_2 {
    public final MapDelegate b;

    public i_2(b_2 map) {
        this.b = new MapDelegate(map);
    }

    /** The fragment delegate that hands out the map. */
    public static final class MapDelegate {
        final b_2 map;

        MapDelegate(b_2 map) {
            this.map = map;
        }

        /** getMapAsync: the callback gets the map on the main looper. */
        public void U0(h callback) throws RemoteException {
            new Handler(Looper.getMainLooper()).post(new MapReadyCall(callback.callback, map));
        }
    }
}
