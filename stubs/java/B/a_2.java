// Stand-in for AndroidX ContextCompat (R8 name a_2; b_2 holds getColor): hands on to the Context.
package B;

import android.content.Context;

public class a_2 {
    /** checkSelfPermission. */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** getColor. */
    public static class b_2 {
        public static int a(Context context, int colorId) {
            return context.getColor(colorId);
        }
    }
}
