/*
 * Concrete subclass of b_2 that adds nothing beyond a no-argument constructor.
 */
package app.animation;

import com.google.android.material.floatingactionbutton.b_2;

public final class FabImpl extends b_2 {
    public FabImpl() {
    }
}
