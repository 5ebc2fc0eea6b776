// Stand-in for FirebaseApp (minified name): hands out the installations component.
package W2;

public class d_2 {
    private static final d_2 instance = new d_2();
    private final U3.d_2 installations = new U3.d_2();

    /** getInstance */
    public static d_2 c() {
        return instance;
    }

    /** get: the component for the given interface, or null. */
    public Object b(Class<?> component) {
        return component == U3.e_2.class ? installations : null;
    }
}
