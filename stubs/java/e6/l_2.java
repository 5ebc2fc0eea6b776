// Stand-in for the Twitter client instance (minified name): it has no service to reach.
package e6;

public class l_2 {
    public void a() {
    }

    public void z() {
    }
}
