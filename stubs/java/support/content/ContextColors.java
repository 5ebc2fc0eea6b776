// Stand-in for AndroidX ContextCompat (getColor) under another name.
package support.content;

public class ContextColors extends androidx.core.content.ContextCompat {
}
