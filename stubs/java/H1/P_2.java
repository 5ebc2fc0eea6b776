// Stand-in for Play services' register-listener task (minified name).
package H1;

public class P_2 {
    public final I methods;
    public final j2.j_2<?> source;

    public P_2(I methods, j2.j_2<?> source) {
        this.methods = methods;
        this.source = source;
    }
}
