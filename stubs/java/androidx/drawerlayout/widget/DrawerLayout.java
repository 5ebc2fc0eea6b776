// Stand-in for AndroidX DrawerLayout: a FrameLayout whose children with a start/end
// layout_gravity are drawers, hidden until opened (real and R8 member names).
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerListener listener;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    /** Drawers start closed. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (side(child) != 0) {
            child.setVisibility(View.GONE);
        }
    }

    /** The absolute side (LEFT or RIGHT) a child is a drawer on, or 0 for content. */
    public int side(View child) {
        int gravity = ((FrameLayout.LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == -1) {
            return 0;
        }
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        return side == Gravity.LEFT || side == Gravity.RIGHT ? side : 0;
    }

    /** The drawer on the side the gravity names (START, END, LEFT or RIGHT). */
    public View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (side(child) != 0 && side(child) == wanted) {
                return child;
            }
        }
        return null;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() != View.VISIBLE) {
            drawer.setVisibility(View.VISIBLE);
            drawer.bringToFront();
            if (listener != null) {
                listener.onDrawerSlide(drawer, 1.0F);
                listener.onDrawerOpened(drawer);
            }
        }
    }

    /** openDrawer. */
    public void r(int gravity) {
        openDrawer(gravity);
    }

    public void closeDrawer(int gravity, boolean animate) {
        View drawer = findDrawer(gravity);
        if (drawer != null && drawer.getVisibility() == View.VISIBLE) {
            drawer.setVisibility(View.GONE);
            if (listener != null) {
                listener.onDrawerSlide(drawer, 0.0F);
                listener.onDrawerClosed(drawer);
            }
        }
    }

    /** closeDrawer. */
    public void b(int gravity, boolean animate) {
        closeDrawer(gravity, animate);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    /** isDrawerOpen. */
    public boolean n(int gravity) {
        return isDrawerOpen(gravity);
    }

    /** Listener told when a drawer opens, closes or slides. */
    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }
}
