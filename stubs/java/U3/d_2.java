// Stand-in for FirebaseInstallations (minified name): hands back a fixed installation id.
package U3;

public class d_2 implements e_2 {
    /** The installation id this device gets. */
    public static final String ID = "local-installation-id";

    /** getId */
    public j2.i_2<String> b() {
        return new j2.i_2<>(ID, null);
    }
}
