/*
 * Dialog button listener that only logs an analytics selection for the cancel choice, labelled
 * with the localized signup step title. It takes no other action on the dialog.
 */
package app.ui;

import android.content.DialogInterface;

import app.util.AnalyticsTracker;

import fi.helsinkicityrunningday.HCRD.R;

public final class SignupCancelListener implements DialogInterface.OnClickListener {

    public final BaseMainActivity activity;

    public SignupCancelListener(BaseMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AnalyticsTracker.logSelectItem("main_show_signup_dialog", "main_show_signup_dialog_cancel", activity.getString(R.string.event_title_step_signup));
    }

}
