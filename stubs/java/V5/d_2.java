// Stand-in for the continuation the location code passes to Task.continueWith (minified name); unused.
package V5;

public class d_2 {
    public static final Object p = new Object();
}
