// Stand-in for AndroidX ActivityCompat: hands on to the framework Activity.
package androidx.core.app;

import android.app.Activity;

public class ActivityCompat extends A.a_2 {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        c(activity, permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
