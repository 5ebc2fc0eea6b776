/*
 * Animator callback holding a fixed visibility flag and a listener object for an animation's start
 * and end; unlike FabCancelableListener it keeps no cancellation state.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.floatingactionbutton.a_2;
import com.google.android.material.floatingactionbutton.b_2;

public final class FabVisibilityListener extends AnimatorListenerAdapter {
    /**
     * Both fields are final, so each instance is bound to one visibility value and one listener.
     */
    public final boolean visible;
    public final a_2 listener;

    public FabVisibilityListener(b_2 impl, boolean visible, a_2 listener) {
        this.visible = visible;
        this.listener = listener;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        throw null;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        throw null;
    }
}
