// Stand-in for Play services' TaskApiCall (minified name) and its Builder a_2.
package H1;

public class o_2 {
    /** TaskApiCall.Builder: features a, auto-resolve b, the call c, method key d. */
    public static class a_2<T> {
        public Object a;
        public boolean b;
        public Object c;
        public int d;
    }
}
