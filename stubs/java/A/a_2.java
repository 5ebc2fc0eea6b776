// Stand-in for AndroidX ActivityCompat (R8 name a_2).
package A;

import android.app.Activity;

public class a_2 {
    /** requestPermissions. */
    public static void c(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
