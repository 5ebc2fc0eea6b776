// Stand-in for an R8-synthesised string concatenation helper (q1.a_2).
package q1;

public final class a_2 {
    public static String h(String first, String second) {
        return first + second;
    }
}
