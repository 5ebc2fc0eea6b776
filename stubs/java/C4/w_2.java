// Stand-in for Kotlin text helpers used by the messaging service (minified name).
package C4;

public class w_2 {
    /** The value, or the default when the value is null. */
    public static String n(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /** Whether the text is null, empty or only whitespace. */
    public static boolean u(CharSequence text) {
        return text == null || text.toString().trim().isEmpty();
    }
}
