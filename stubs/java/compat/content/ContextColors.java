// Stand-in for AndroidX ContextCompat (getColor) under another name.
package compat.content;

public class ContextColors extends androidx.core.content.ContextCompat {
}
