package app.util;

import android.content.res.Resources;

import java.util.Locale;

/** Unit helpers: dp and sp to pixels and back, and distances in kilometres. */
public final class DimensionUtils {

    private DimensionUtils() {
    }

    /** dp to pixels on this screen (rounded as MapActivity.dpToPx does). */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.75f);
    }

    public static int toPixels(int dp) {
        return dpToPx(dp);
    }

    /** Pixels to sp, for TextView.setTextSize(float). */
    public static float pxToSp(int px) {
        return px / Resources.getSystem().getDisplayMetrics().scaledDensity;
    }

    /** Metres as kilometres: "10" for 10000, "21.1" for 21097. */
    public static String formatKilometers(int meters) {
        if (meters % 1000 == 0) {
            return String.valueOf(meters / 1000);
        }
        return String.format(Locale.US, "%.1f", meters / 1000.0f);
    }

    /** Map icons for MapActivity (the Maps SDK's BitmapDescriptorFactory under this name). */
    public static app.map.BitmapDescriptorFactoryImpl factory = new app.map.BitmapDescriptorFactoryImpl();

    public static app.map.CameraUpdate fromResource(int resId) {
        return L4.c_2.m(resId);
    }

    public static app.map.CameraUpdate fromBitmap(android.graphics.Bitmap bitmap) {
        return L4.c_2.l(bitmap);
    }
}
