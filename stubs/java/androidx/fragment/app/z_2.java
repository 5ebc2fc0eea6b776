// Stand-in for AndroidX FragmentManager under its R8 name z_2; FragmentManager does the work.
package androidx.fragment.app;

public class z_2 extends FragmentManager {
    public z_2(g.g_2 host) {
        super(host);
    }
}
