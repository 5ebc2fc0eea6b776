package app.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import dk.jaldedex.common.R;

/** Common set-up of an options menu after it is inflated: icons in the action bar's tint. */
public final class MenuHelper {

    private MenuHelper() {
    }

    public static void setupMenu(Activity activity, Menu menu) {
        int tint = activity.getColor(R.color.actionBarTint);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setTint(tint);
                item.setIcon(icon);
            }
        }
    }

    public static void prepareMenu(Activity activity, Menu menu) {
        setupMenu(activity, menu);
    }
}
