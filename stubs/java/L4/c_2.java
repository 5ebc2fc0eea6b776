// Stand-in for the Maps SDK's BitmapDescriptorFactory (minified name): icons from a bitmap or a resource.
package L4;

import android.graphics.Bitmap;

import app.map.CameraUpdate;

public class c_2 {
    /** fromBitmap */
    public static CameraUpdate l(Bitmap bitmap) {
        return new CameraUpdate(bitmap, Float.NaN);
    }

    /** fromResource */
    public static CameraUpdate m(int resId) {
        return new CameraUpdate(Integer.valueOf(resId), Float.NaN);
    }
}
