// Stand-in for Play services' register-listener task (minified name).
package H1;

public class P_2 {
    public P_2(I methods, j2.j_2<?> source) {
    }
}
