/*
 * Handles the yes button of the favorite-team dialog by starting a SetFavoriteTeamTask for the
 * activity's current team and logging the choice with the button's label.
 */
package app.ui;

import android.content.DialogInterface;

import app.util.AnalyticsTracker;
import dk.jaldedex.common.R;

public final class SetTeamConfirmListener implements DialogInterface.OnClickListener {
    public final MyWorkoutsActivity activity;

    public SetTeamConfirmListener(MyWorkoutsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface arg3, int id) {
        // The task is an inner class, so it is created through the activity instance and captures
        // that activity's selected team at this moment.
        MyWorkoutsActivity.SetFavoriteTeamTask task = this.activity.new SetFavoriteTeamTask();
        task.execute(false);
        String buttonLabel = this.activity.getString(R.string.alert_yes);
        AnalyticsTracker.logSelectItem("workout_set_team", "workout_set_team_ok", buttonLabel);
    }
}
