/*
 * Handles the no button of the favorite-team dialog in MyWorkoutsActivity by logging the choice
 * with the button's label, leaving the profile and the server untouched.
 */
package app.ui;

import android.content.DialogInterface;

import app.util.AnalyticsTracker;
import dk.jaldedex.common.R;

public final class SetTeamCancelListener implements DialogInterface.OnClickListener {
    public final MyWorkoutsActivity activity;

    public SetTeamCancelListener(MyWorkoutsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface arg3, int id) {
        String buttonLabel = this.activity.getString(R.string.alert_no);
        AnalyticsTracker.logSelectItem("workout_set_team", "workout_set_team_cancel", buttonLabel);
    }
}
