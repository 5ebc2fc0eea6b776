// Stand-in for AndroidX ContextCompat: the same helpers as B.a_2 under their real names.
package androidx.core.content;

import android.content.Context;

public class ContextCompat extends B.a_2 {
    public static int checkSelfPermission(Context context, String permission) {
        return a(context, permission);
    }

    public static int getColor(Context context, int colorId) {
        return b_2.a(context, colorId);
    }
}
