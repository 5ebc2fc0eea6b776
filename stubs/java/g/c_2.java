// Stand-in for AndroidX ActionBarDrawerToggle (R8 name c_2): puts a drawer icon on the Toolbar
// whose tap opens or closes the start drawer.
package g;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

public class c_2 implements DrawerLayout.DrawerListener {
    /** Sets the indicator on the bar. */
    public a_2 a;
    public DrawerLayout b;
    /** The indicator drawable. */
    public Drawable c;
    /** Open and close content descriptions (string ids, 0 for none). */
    public int d;
    public int e;
    /** Set once the "not visible" warning was logged. */
    public boolean f;

    public c_2(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.a = new ToolbarDelegate(toolbar);
        this.b = drawerLayout;
        int size = (int) (24 * activity.getResources().getDisplayMetrics().density);
        ShapeDrawable icon = new ShapeDrawable();
        icon.setIntrinsicWidth(size);
        icon.setIntrinsicHeight(size);
        this.c = icon;
        if (toolbar != null) {
            toolbar.setNavigationOnClickListener(new ToggleClickListener(this));
        }
    }

    /** setPosition: 0 closed, 1 open; the plain indicator does not morph. */
    public void d(float position) {
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        d(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        d(1.0F);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        d(0.0F);
    }

    /** Delegate (≈ ActionBarDrawerToggle.Delegate) that sets the indicator. */
    public interface a_2 {
        void a(Drawable icon, int contentDescription);

        boolean b();
    }

    /** Shows the indicator as the Toolbar's navigation icon. */
    public static final class ToolbarDelegate implements a_2 {
        public final Toolbar toolbar;

        public ToolbarDelegate(Toolbar toolbar) {
            this.toolbar = toolbar;
        }

        @Override
        public void a(Drawable icon, int contentDescription) {
            if (toolbar != null) {
                toolbar.setNavigationIcon(icon);
                if (contentDescription != 0) {
                    toolbar.setNavigationContentDescription(contentDescription);
                }
            }
        }

        @Override
        public boolean b() {
            return toolbar != null;
        }
    }

    /** A tap on the indicator toggles the start drawer. */
    public static final class ToggleClickListener implements View.OnClickListener {
        public final c_2 toggle;

        public ToggleClickListener(c_2 toggle) {
            this.toggle = toggle;
        }

        @Override
        public void onClick(View view) {
            if (toggle.b.isDrawerOpen(Gravity.START)) {
                toggle.b.closeDrawer(Gravity.START, true);
            } else {
                toggle.b.openDrawer(Gravity.START);
            }
        }
    }
}
