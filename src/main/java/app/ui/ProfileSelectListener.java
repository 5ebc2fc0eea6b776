/*
 * Confirms a pending profile choice from a dialog. It returns the activity's pendingSelection to
 * the caller as RESULT_OK, logs the choice, and closes the search screen. The pressed button is
 * ignored.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.util.AnalyticsTracker;

public final class ProfileSelectListener implements DialogInterface.OnClickListener {
    public final ProfileSearchActivity activity;

    public ProfileSelectListener(ProfileSearchActivity profileSearchActivity) {
        this.activity = profileSearchActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Intent intent = new Intent();
        ProfileSearchActivity profileSearchActivity = this.activity;
        intent.putExtra("dk.jaldedex.profile", profileSearchActivity.pendingSelection);
        profileSearchActivity.setResult(-1, intent);
        AnalyticsTracker.logSelectItem("profile_select", "profile_select_ok", "Profile select ok");
        profileSearchActivity.onBackPressed();
    }
}
