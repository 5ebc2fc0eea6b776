/*
 * Dialog handler that drops the activity's pendingSelection and logs the cancellation when the
 * profile confirmation is dismissed with cancel.
 */
package app.ui;

import android.content.DialogInterface;

import app.util.AnalyticsTracker;

public final class ProfileSelectCancelListener implements DialogInterface.OnClickListener {

	public final ProfileSearchActivity activity;

	public ProfileSelectCancelListener(ProfileSearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		ProfileSearchActivity activity = this.activity;
		activity.pendingSelection = null;
		activity.getClass();
		AnalyticsTracker.logSelectItem("profile_select", "profile_select_cancel", "Profile select cancel");
	}
}
