/*
 * Stores the string result of the messaging-token task started in App.onCreate into App.fcmToken,
 * or logs the task's failure and leaves the "0" default.
 */
package dk.jaldedex.common.data;

import android.util.Log;

import j2.d_2;
import j2.i_2;

public final class FcmTokenListener implements d_2<String> {
    @Override
    public final void j(i_2<String> task) {
        if (!task.m()) {
            Log.d("DEBUG", "Fetching FCM registration token failed", task.h());
            return;
        }
        App.fcmToken = task.i();
        Log.d("DEBUG", "FIR Registration token: " + App.fcmToken);
    }
}
