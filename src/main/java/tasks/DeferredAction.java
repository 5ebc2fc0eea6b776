package tasks;

import dk.jaldedex.common.activities.TrackerActivity;

/**
 * Posted after the tracker moved its camera to the followed participant: ends the hold so that
 * refreshMap may move the camera again.
 */
public class DeferredAction implements Runnable {
    public TrackerActivity activity;

    public DeferredAction(int action, TrackerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.cameraFollowing = false;
    }
}
