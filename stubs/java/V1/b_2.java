// Stand-in for the fused location client's listener wrapper (minified name).
package V1;

public class b_2 {
    public b_2(c_2 client, H1.i_2<?> holder) {
    }
}
