// Stand-in for a class of static helpers the minifier merged: a string concatenation and the empty
// feature list of Play services' location API calls.
package W2;

public class b_2 {
    /** The Play services features a location call needs. */
    public static final Object[] o = new Object[0];

    public static String a(String first, String second, String third) {
        return first + second + third;
    }
}
