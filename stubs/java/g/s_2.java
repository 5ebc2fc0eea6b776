// Stand-in for AndroidX ToolbarActionBar (R8 name s_2): the support action bar over a Toolbar.
// The activity's options menu is built into the Toolbar (posted, so after onCreate) and its items
// reach onOptionsItemSelected; with home-as-up on, the navigation icon's tap arrives there as
// android.R.id.home.
package g;

import android.app.Activity;
import android.graphics.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

public class s_2 extends a_2 {
    public final Toolbar toolbar;
    /** The menu callback handed to the window callback. */
    public Object c;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final MenuBuilder menuBuilder;
    /** Whether a title was set on the bar; the activity's own title then no longer replaces it. */
    public boolean titleSet;

    public s_2(Toolbar toolbar, CharSequence title, k_2.WindowCallback callback) {
        super(callback.host instanceof Activity ? (Activity) callback.host : null);
        this.toolbar = toolbar;
        this.c = callback;
        toolbar.setTitle(title);
        menuBuilder = new MenuBuilder(this);
        if (activity != null) {
            toolbar.setNavigationOnClickListener(new HomeClickListener(activity));
            toolbar.setOnMenuItemClickListener(new MenuClickListener(activity));
        }
    }

    /** Builds the options menu into the Toolbar anew, once the current work on the main looper is done. */
    public void invalidateOptionsMenu() {
        handler.removeCallbacks(menuBuilder);
        handler.post(menuBuilder);
    }

    /** setDisplayHomeAsUpEnabled: shows or hides the navigation icon (an icon already set is kept). */
    @Override
    public void n(boolean enabled) {
        if (!enabled) {
            toolbar.setNavigationIcon(null);
        } else if (toolbar.getNavigationIcon() == null) {
            int size = (int) (24 * toolbar.getResources().getDisplayMetrics().density);
            ShapeDrawable icon = new ShapeDrawable();
            icon.setIntrinsicWidth(size);
            icon.setIntrinsicHeight(size);
            toolbar.setNavigationIcon(icon);
        }
    }

    @Override
    public void p(boolean enabled) {
    }

    @Override
    public void f() {
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void x() {
        toolbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void q(int resId) {
        if (resId != 0) {
            toolbar.setNavigationIcon(resId);
        }
    }

    @Override
    public void v(String title) {
        titleSet = true;
        toolbar.setTitle(title);
    }

    @Override
    public void u(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    /** A tap on the navigation icon is the home item being selected. */
    public static final class HomeClickListener implements View.OnClickListener {
        public final Activity activity;

        public HomeClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            MenuItem home = new PopupMenu(activity, view).getMenu().add(0, android.R.id.home, 0, activity.getTitle());
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, home);
        }
    }

    /** Fills the Toolbar's menu through the activity's onCreateOptionsMenu and onPrepareOptionsMenu. */
    public static final class MenuBuilder implements Runnable {
        public final s_2 bar;

        public MenuBuilder(s_2 bar) {
            this.bar = bar;
        }

        @Override
        public void run() {
            if (bar.activity == null || bar.activity.isDestroyed()) {
                return;
            }
            Menu menu = bar.toolbar.getMenu();
            menu.clear();
            if (bar.activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu)) {
                bar.activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
            }
        }
    }

    /** A tap on a Toolbar menu item is that item being selected. */
    public static final class MenuClickListener implements android.widget.Toolbar.OnMenuItemClickListener {
        public final Activity activity;

        public MenuClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        }
    }
}
