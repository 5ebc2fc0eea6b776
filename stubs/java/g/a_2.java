// Stand-in for AndroidX support ActionBar (R8 name a_2). This base wraps the activity's framework
// action bar (absent under a NoActionBar theme); s_2 works on a Toolbar instead.
package g;

import android.app.ActionBar;
import android.app.Activity;

public class a_2 {
    public final Activity activity;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public ActionBar bar() {
        return activity == null ? null : activity.getActionBar();
    }

    /** setDisplayHomeAsUpEnabled. */
    public void n(boolean enabled) {
        if (bar() != null) {
            bar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        n(enabled);
    }

    /** setHomeButtonEnabled. */
    public void p(boolean enabled) {
        if (bar() != null) {
            bar().setHomeButtonEnabled(enabled);
        }
    }

    /** Called after n/p; nothing more to set up. */
    public void o() {
    }

    /** hide. */
    public void f() {
        if (bar() != null) {
            bar().hide();
        }
    }

    public void hide() {
        f();
    }

    /** show. */
    public void x() {
        if (bar() != null) {
            bar().show();
        }
    }

    public void show() {
        x();
    }

    /** setHomeAsUpIndicator; 0 restores the default. */
    public void q(int resId) {
        if (bar() != null) {
            bar().setHomeAsUpIndicator(resId);
        }
    }

    /** setTitle. */
    public void v(String title) {
        activity.setTitle(title);
    }

    /** setSubtitle. */
    public void u(String subtitle) {
        if (bar() != null) {
            bar().setSubtitle(subtitle);
        }
    }

    /** Called when the bar is replaced. */
    public void i() {
    }
}
