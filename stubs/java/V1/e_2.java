// Stand-in for the executor the location code passes to Task.continueWith (minified name); unused.
package V1;

public class e_2 {
    public static final Object o = new Object();
}
