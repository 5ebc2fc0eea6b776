// Stand-in for AndroidX AppCompatActivity (R8 name g_2): an android.app.Activity with a support
// action bar (the framework bar, or a Toolbar once one is set), a fragment manager and a loader
// manager driven by its lifecycle, and activity-result launchers.
package g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.z_2;

import app.result.contract.ResultContract;

import java.util.ArrayList;

public class g_2 extends Activity implements androidx.lifecycle.l_2 {
    public k_2 delegate;
    public z_2 fragmentManager;
    public final l0.a_2 loaderManager = new l0.a_2();
    public final ArrayList<ActivityResultLauncher> launchers = new ArrayList<>();

    /** getDelegate: the AppCompat delegate holding the support action bar. */
    public Object F() {
        if (delegate == null) {
            delegate = new k_2(this);
        }
        return delegate;
    }

    /** getSupportActionBar: the Toolbar's bar once set, else a bar over the framework one. */
    public a_2 G() {
        F();
        if (delegate.B == null) {
            delegate.B = new a_2(this);
        }
        return delegate.B;
    }

    public a_2 getSupportActionBar() {
        return G();
    }

    /** getSupportFragmentManager. */
    public z_2 D() {
        if (fragmentManager == null) {
            fragmentManager = new z_2(this);
        }
        return fragmentManager;
    }

    public z_2 getSupportFragmentManager() {
        return D();
    }

    public l0.a_2 getSupportLoaderManager() {
        return loaderManager;
    }

    /** Works from a field initializer: the launcher only keeps the contract and the callback. */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ResultContract<I, O> contract, ActivityResultCallback<O> callback) {
        ActivityResultLauncher<I> launcher = new ActivityResultLauncher<>(this, ActivityResultLauncher.FIRST_REQUEST_CODE + launchers.size(), contract, callback);
        launchers.add(launcher);
        return launcher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        D().dispatch(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        D().dispatch(FragmentManager.ACTIVITY_CREATED);
        D().dispatch(FragmentManager.STARTED);
        loaderManager.start();
        androidx.lifecycle.s_2.v.activityStarted();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        D().dispatch(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        D().dispatch(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        D().dispatch(FragmentManager.ACTIVITY_CREATED);
        loaderManager.stop();
        androidx.lifecycle.s_2.v.activityStopped();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        D().dispatch(FragmentManager.NONE);
        loaderManager.destroy();
    }

    /** A title set on the activity shows on the Toolbar once it is the action bar. */
    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (delegate != null && delegate.B instanceof s_2 && !((s_2) delegate.B).titleSet) {
            ((s_2) delegate.B).toolbar.setTitle(title);
        }
    }

    /** With a Toolbar as the bar, the options menu lives in the Toolbar. */
    @Override
    public void invalidateOptionsMenu() {
        if (delegate != null && delegate.B instanceof s_2) {
            ((s_2) delegate.B).invalidateOptionsMenu();
        } else {
            super.invalidateOptionsMenu();
        }
    }

    /** The window's own options panel is not built once the Toolbar holds the menu. */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL && delegate != null && delegate.B instanceof s_2
                && menu != ((s_2) delegate.B).toolbar.getMenu()) {
            return false;
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = requestCode - ActivityResultLauncher.FIRST_REQUEST_CODE;
        if (index >= 0 && index < launchers.size()) {
            launchers.get(index).deliver(resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int index = requestCode - ActivityResultLauncher.FIRST_REQUEST_CODE;
        if (index >= 0 && index < launchers.size()) {
            launchers.get(index).deliverPermissions(permissions, grantResults);
        }
    }

    /** Layout <fragment> tags naming an AndroidX fragment class are attached to this activity's manager. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String className = attrs.getAttributeValue(null, "class");
            if (className == null) {
                className = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "name");
            }
            if (className != null && isSupportFragment(className)) {
                int id = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", View.NO_ID);
                String tag = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "tag");
                return D().inflateFromLayout(className, id, tag, parent);
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    public static boolean isSupportFragment(String className) {
        try {
            return Fragment.class.isAssignableFrom(Class.forName(className));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
