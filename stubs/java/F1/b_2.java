// Stand-in for Play services' ConnectionResult error-code names (minified name).
package F1;

public class b_2 {
    /** The name of a Play services result code. */
    public static String m(int code) {
        return code == 0 ? "SUCCESS" : "UNKNOWN_ERROR_CODE(" + code + ")";
    }
}
