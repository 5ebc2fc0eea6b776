// Stand-in for the success listener the minifier made from a lambda of the location screens: a last
// location, when there is one, goes to the activity's onLocationChanged.
package j2;

import android.location.Location;

import com.google.android.gms.tasks.OnSuccessListener;

import app.ui.BaseLocationActivity;

public class m_2 implements OnSuccessListener<Object> {
    public final int kind;
    public final BaseLocationActivity activity;

    public m_2(int kind, BaseLocationActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        if (result instanceof Location) {
            activity.onLocationChanged((Location) result);
        }
    }
}
