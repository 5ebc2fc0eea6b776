/*
 * On a dialog click, calls the participant's togglePushSubscription directly or after asking for
 * the notification permission. Below API level 33 there is no runtime notification permission, so
 * the toggle runs at once. From level 33 on, the toggle runs at once when B.a_2.a returns 0 for
 * POST_NOTIFICATIONS; otherwise the activity's permissionLauncher is launched with that
 * permission, and its registered callback receives the answer.
 */
package app.ui;

import android.content.DialogInterface;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;

import dk.jaldedex.common.activities.ParticipantActivity;

public final class NotificationPermissionClickListener implements DialogInterface.OnClickListener {
    public final ParticipantActivity activity;

    public NotificationPermissionClickListener(ParticipantActivity participantActivity) {
        this.activity = participantActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ParticipantActivity activity = this.activity;
        if (Build.VERSION.SDK_INT < 33) {
            int i3 = ParticipantActivity.NO_CODE;
            activity.togglePushSubscription();
            return;
        }
        int i4 = ParticipantActivity.NO_CODE;
        if (Build.VERSION.SDK_INT >= 33) {
            if (B.a_2.a(activity, "android.permission.POST_NOTIFICATIONS") == 0) {
                activity.togglePushSubscription();
            } else if (activity.shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
                ActivityResultLauncher resultLauncher = activity.permissionLauncher;
                resultLauncher.launch("android.permission.POST_NOTIFICATIONS");
            } else {
                ActivityResultLauncher resultLauncher2 = activity.permissionLauncher;
                resultLauncher2.launch("android.permission.POST_NOTIFICATIONS");
            }
        }
    }
}
