/*
 * Drives three periodic refreshes from one CountDownTimer subclass, choosing the behaviour by
 * kind. For a map owner, each one-second tick re-aims the camera bearing while locationMode is 3.
 * On finish it replaces the map's headingTimer with a fresh 60-second timer, so the loop continues
 * as long as that mode holds. For a participant owner, ticks refresh results once the remaining
 * time drops below a settings threshold, and the finish reloads data. For a result owner, ticks
 * count a number down on a promo button, and the finish shows X and makes the button clickable.
 */
package app.ui;

import android.os.CountDownTimer;
import android.widget.Button;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.activities.ResultActivity;

import app.model.Participant;
import app.model.RaceTracker;

public final class ActivityCountdownTimer extends CountDownTimer {
    // Selects the owner: 0 map, 1 participant, 2 result.
    public final int kind;
    /**
     * Each callback casts this back to the activity type that matches kind, so kind and owner must
     * stay paired exactly as the constructors set them.
     */
    public final BaseActivity2 owner;

    /**
     * Fixed run of 60 seconds with one-second ticks, used only for the map heading loop.
     */
    public ActivityCountdownTimer(MapActivity mapActivity) {
        super(60000, 1000);
        this.kind = 0;
        this.owner = mapActivity;
    }

    /**
     * The caller chooses the duration and the interval; the interval decides how often onTick
     * compares the remaining time against the event settings.
     */
    public ActivityCountdownTimer(ParticipantActivity participantActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.kind = 1;
        this.owner = participantActivity;
    }

    /**
     * Ticks once a second; the number shown comes from selectedEvent.updatedAt, decremented once
     * per tick, not from millisInFuture.
     */
    public ActivityCountdownTimer(ResultActivity resultActivity, long millisInFuture) {
        super(millisInFuture, 1000);
        this.kind = 2;
        this.owner = resultActivity;
    }

    @Override
    public final void onFinish() {
        int i = this.kind;
        BaseActivity2 baseActivity2 = this.owner;
        switch (i) {
            case 0:
                MapActivity mapActivity = (MapActivity) baseActivity2;
                // The timer is rebuilt only while the map is still in mode 3; once the mode
                // changes, the chain ends at this finish.
                if (mapActivity.locationMode == 3) {
                    CountDownTimer countDownTimer = mapActivity.headingTimer;
                    if (countDownTimer != null) {
                        // Cancels whatever timer the field holds before replacing the reference,
                        // so a single chain drives the camera.
                        countDownTimer.cancel();
                    }
                    mapActivity.headingTimer = null;
                    mapActivity.headingTimer = new ActivityCountdownTimer(mapActivity);
                    mapActivity.headingTimer.start();
                    break;
                }
                break;
            case 1:
                int noCode = ParticipantActivity.NO_CODE;
                ((ParticipantActivity) baseActivity2).reloadData();
                break;
            // Any kind other than 0 or 1 is handled as the result case.
            default:
                ResultActivity resultActivity = (ResultActivity) baseActivity2;
                Button button = (Button) resultActivity.findViewById(R.id.promo_count_down);
                button.setText("X");
                button.setClickable(true);
                CountDownTimer countDownTimer2 = resultActivity.splashTimer;
                if (countDownTimer2 != null) {
                    countDownTimer2.cancel();
                }
                // The reference is cleared after the cancel, so the activity keeps no finished
                // splash timer.
                resultActivity.splashTimer = null;
                break;
        }
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        int i = this.kind;
        BaseActivity2 baseActivity2 = this.owner;
        switch (i) {
            case 0:
                MapActivity mapActivity = (MapActivity) baseActivity2;
                if (mapActivity.locationMode == 3) {
                    mapActivity.updateCameraBearing(mapActivity.azimuth);
                    break;
                }
                break;
            case 1:
                ParticipantActivity participantActivity = (ParticipantActivity) baseActivity2;
                // Example: with fastMode off and timeout 30000, a 60000 ms timer starts refreshing
                // once fewer than 30000 ms remain, then refreshes on every later tick; with
                // fastMode on, sleepMs is the threshold instead.
                if (millisUntilFinished < (participantActivity.event.settings.fastMode ? participantActivity.event.settings.sleepMs : participantActivity.event.settings.timeout)) {
                    RaceTracker results = participantActivity.results;
                    // Refreshes only when entries already exist; a missing tracker or an empty
                    // list is left untouched.
                    if (!(results == null || results.entries == null || results.entries.size() <= 0)) {
                        participantActivity.results.refresh(false);
                        RaceTracker refreshed = participantActivity.results;
                        Participant participant;
                        // The refresh may leave the list empty; then participant becomes null and
                        // the adapter reloads with null.
                        if (refreshed.entries == null || refreshed.entries.size() <= 0) {
                            participant = null;
                        } else {
                            participant = refreshed.entries.get(0);
                        }
                        participantActivity.participant = participant;
                        participantActivity.adapter.reload(participantActivity.participant);
                        break;
                    }
                }
                break;
            default:
                ResultActivity resultActivity = (ResultActivity) baseActivity2;
                long remaining = resultActivity.selectedEvent.updatedAt;
                ((Button) resultActivity.findViewById(R.id.promo_count_down)).setText(String.format("%d", new Object[]{Long.valueOf(remaining)}));
                // Decrements only above zero, so 0 stays on the button for the remaining ticks.
                if (remaining > 0) {
                    resultActivity.selectedEvent.updatedAt = remaining - 1;
                    break;
                }
                break;
        }
    }
}
