/*
 * Adds only a debug log on each start to what BaseActivity2 provides.
 */
package app.ui;

import android.util.Log;

public class DrawerActivity extends BaseActivity2 {

    @Override
    public final void onStart() {
        super.onStart();
        Log.d("DEBUG", "onStart(BaseMainActivity -> LeftRightDrawerActivity)");
    }

}
