// Stand-in for AndroidX AppCompatDelegateImpl (R8 name k_2): holds the host activity and its
// support action bar; BaseActivity fills it in when it installs a Toolbar.
package g;

import android.app.Activity;

public class k_2 {
    /** The host activity. */
    public Object w;
    /** The support action bar. */
    public a_2 B;
    /** The menu inflater (cleared when the bar changes). */
    public Object C;
    /** The title kept for hosts that are not activities. */
    public CharSequence D;
    /** The window callback wrapper. */
    public WindowCallback z;

    public k_2(Object host) {
        this.w = host;
        this.z = new WindowCallback(host);
    }

    /** Sets up the decor action bar; the framework window already has its own. */
    public void G() {
    }

    /** invalidateOptionsMenu; a Toolbar bar replaces the framework one, which is hidden. */
    public void h() {
        if (w instanceof Activity) {
            Activity activity = (Activity) w;
            if (B instanceof s_2 && activity.getActionBar() != null) {
                activity.getActionBar().hide();
            }
            activity.invalidateOptionsMenu();
        }
    }

    /** The window callback wrapper (≈ AppCompatWindowCallback); o is the Toolbar bar's menu callback. */
    public static final class WindowCallback {
        public final Object host;
        public Object o;

        public WindowCallback(Object host) {
            this.host = host;
        }
    }
}
