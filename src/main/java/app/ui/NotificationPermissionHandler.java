/*
 * Serves two roles, depending on what it is built with. As an activity result callback, host must
 * be a ParticipantActivity; f() instead treats host as a w1.k_2. Building the handler with the
 * wrong type makes the matching cast throw ClassCastException.
 */
package app.ui;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ParticipantActivity;

import java.util.Iterator;

/**
 * Shared callback: handles the notification permission result for a participant screen,
 * and reschedules every active entry when run as a critical section.
 */
public final class NotificationPermissionHandler implements ActivityResultCallback, y1.b_2.a_2 {
    public final Object host;

    public NotificationPermissionHandler(Object obj) {
        this.host = obj;
    }

    @Override
    public Object f() {
        // For each element that b.u() returns, calls c.b with that element and 1, then returns
        // null.
        w1.k_2 initializer = (w1.k_2) this.host;
        Iterator<q1.s_2> it = initializer.b.u().iterator();
        while (it.hasNext()) {
            initializer.c.b(it.next(), 1);
        }
        return null;
    }

    @Override
    public void onActivityResult(Object result) {
        // result must be a non-null Boolean, since it is unboxed. True calls
        // togglePushSubscription; false shows the notifications-disabled alert with log id
        // app_notifications_disabled.
        Boolean granted = (Boolean) result;
        int i = ParticipantActivity.NO_CODE;
        ParticipantActivity activity = (ParticipantActivity) this.host;
        if (granted.booleanValue()) {
            Log.d("DEBUG", "Notification permissions granted");
            activity.togglePushSubscription();
        } else {
            Log.d("DEBUG", "Notification permissions NOT granted");
            activity.showAlert(R.string.notifications_disabled_title, R.string.notifications_disabled_message, "app_notifications_disabled");
        }
    }
}
