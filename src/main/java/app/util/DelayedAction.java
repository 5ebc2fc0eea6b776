package app.util;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ParticipantActivity;

/**
 * Posted to the toolbar once the participant menu is on it: gives the map action's button the
 * title chosen for the item (track or animals) as its tooltip.
 */
public class DelayedAction implements Runnable {
    public ParticipantActivity activity;
    public int action;
    public Toolbar toolbar;

    public DelayedAction(ParticipantActivity activity, int action, Toolbar toolbar) {
        this.activity = activity;
        this.action = action;
        this.toolbar = toolbar;
    }

    @Override
    public void run() {
        View button = toolbar.findViewById(R.id.menu_share);
        if (button != null && activity.mapItem != null) {
            button.setTooltipText(activity.mapItem.getTitle());
        }
    }
}
