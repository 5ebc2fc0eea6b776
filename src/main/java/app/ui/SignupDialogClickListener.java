/*
 * Handles the positive button of the signup dialog: logs the choice, then opens the screen that
 * the host builds from the given session.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.model.Session;
import app.util.AnalyticsTracker;
import dk.jaldedex.common.R;

public final class SignupDialogClickListener implements DialogInterface.OnClickListener {

	public final BaseMainActivity host;
	public final Session signupInfo;

	public SignupDialogClickListener(BaseMainActivity host, Session signupInfo) {
		this.host = host;
		this.signupInfo = signupInfo;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		BaseMainActivity host = this.host;

		AnalyticsTracker.logSelectContent("main_show_signup_dialog", "main_show_signup_dialog_ok", host.getString(R.string.ok));
		Intent intent = host.buildIntent(this.signupInfo);

		host.startActivity(intent);
		host.overridePendingTransition(R.anim.slide_in_bottom, R.anim.slide_out_none);

		// Records on the host that another activity is being launched.
		host.launchingActivity = true;
	}
}
