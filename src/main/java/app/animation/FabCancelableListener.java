/*
 * Animator callback that keeps a fixed visibility flag and a listener object given at
 * construction, and records in the cancelled field whether the animation it listens to was
 * cancelled.
 */
package app.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.floatingactionbutton.a_2;
import com.google.android.material.floatingactionbutton.b_2;

public final class FabCancelableListener extends AnimatorListenerAdapter {
    public final a_2 listener;
    public final boolean visible;
    /**
     * Starts false and is set only by onAnimationCancel; nothing here resets it, so once set it
     * stays true for this instance.
     */
    public boolean cancelled;

    public FabCancelableListener(b_2 impl, boolean visible, a_2 listener) {
        this.visible = visible;
        this.listener = listener;
    }

    @Override
    public final void onAnimationStart(Animator animator) {
        throw null;
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
        this.cancelled = true;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        throw null;
    }
}
