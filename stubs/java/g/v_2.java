// Stand-in for AndroidX WindowDecorActionBar (R8 name v_2): only tested with instanceof.
package g;

public class v_2 extends a_2 {
    public v_2(android.app.Activity activity) {
        super(activity);
    }
}
