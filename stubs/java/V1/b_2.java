// Stand-in for the fused location client's listener wrapper (minified name).
package V1;

public class b_2 {
    public final c_2 client;
    public final H1.i_2<?> holder;

    public b_2(c_2 client, H1.i_2<?> holder) {
        this.client = client;
        this.holder = holder;
    }
}
