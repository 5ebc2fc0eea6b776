// Stand-in for Play services' pair of register/unregister methods (minified name).
package H1;

public class I {
    public final K_2 register;
    public final L_2 unregister;

    public I(K_2 register, L_2 unregister) {
        this.register = register;
        this.unregister = unregister;
    }
}
