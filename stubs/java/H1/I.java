// Stand-in for Play services' pair of register/unregister methods (minified name).
package H1;

public class I {
    public I(K_2 register, L_2 unregister) {
    }
}
