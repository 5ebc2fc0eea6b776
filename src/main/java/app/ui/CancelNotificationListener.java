/*
 * Dialog click handler for a participant screen. A click logs a select-item event
 * "results_details_push" with id "results_details_push_cancel" and name "Cancel Notification", and
 * does nothing else.
 */
package app.ui;

import android.content.DialogInterface;

import app.util.AnalyticsTracker;
import dk.jaldedex.common.activities.ParticipantActivity;

public final class CancelNotificationListener implements DialogInterface.OnClickListener {
    public final ParticipantActivity activity;

    public CancelNotificationListener(ParticipantActivity participantActivity) {
        this.activity = participantActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        AnalyticsTracker.logSelectItem("results_details_push", "results_details_push_cancel", "Cancel Notification");
    }
}
