// Stand-in for an R8-synthesised string concatenation helper that R8 put in this class (s_2).
package androidx.datastore.preferences.protobuf;

public final class s_2 {
    public static String b(String first, Object middle, String last) {
        return first + middle + last;
    }
}
