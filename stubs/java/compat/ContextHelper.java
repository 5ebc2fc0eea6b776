// Stand-in for AndroidX ContextCompat under another name; ContextColors holds getColor.
package compat;

public class ContextHelper {
    public static class ContextColors extends androidx.core.content.ContextCompat {
    }
}
