// Stand-in for Play services' version constant under a second minified name.
package F1;

public class i_2 {
    public static final int e = f_2.a;
}
