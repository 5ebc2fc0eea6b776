// Stand-in for AndroidX DrawableCompat (R8 name a_2; a_3 holds setTint).
package F;

import android.graphics.drawable.Drawable;

public class a_2 {
    public static class a_3 {
        /** setTint. */
        public static void g(Drawable drawable, int color) {
            drawable.setTint(color);
        }
    }
}
