// Stand-in for Play services' Preconditions (minified name).
package I1;

import android.os.Looper;

public class m_2 {
    /** checkNotNull */
    public static <T> T j(T value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    /** checkNotEmpty */
    public static String g(String value, String message) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /** checkMainThread */
    public static void e(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(message);
        }
    }
}
