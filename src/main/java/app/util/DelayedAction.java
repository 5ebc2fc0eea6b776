package app.util;

import androidx.appcompat.widget.Toolbar;

import dk.jaldedex.common.activities.ParticipantActivity;

/**
 * The action ParticipantActivity posts to its toolbar once the menu is on it. Nothing in the
 * tree says what action 0 does, so running it does nothing.
 */
public class DelayedAction implements Runnable {

    public DelayedAction(ParticipantActivity activity, int action, Toolbar toolbar) {
    }

    @Override
    public void run() {
    }
}
