// Stand-in for Play services' built TaskApiCall (minified name).
package H1;

public class N_2 {
    public N_2(o_2.a_2<?> builder, Object call, boolean autoResolve, int method) {
    }
}
