/*
 * Pre-draw hook for a view tree observer; it takes a b_2 at construction but keeps no state of its
 * own.
 */
package app.animation;

import android.view.ViewTreeObserver;

import com.google.android.material.floatingactionbutton.b_2;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public PreDrawListener(b_2 impl) {
    }

    @Override
    public final boolean onPreDraw() {
        throw null;
    }
}
