// Stand-in for a Play services location API flag (minified name).
package Z1;

public class c_2 {
    public static final int a = 0;
}
