// Stand-in for an R8-synthesised View.OnTouchListener (H0.a_2) that lets touches pass.
package H0;

import android.view.MotionEvent;
import android.view.View;

public class a_2 implements View.OnTouchListener {
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
