/*
 * Updates a host screen's four countdown fields each second, showing time to the start and then
 * time since it, capped at a configured race time.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.view.View;

import app.util.ConfigStore;
import app.util.DateUtils;
import dk.jaldedex.common.R;

public final class RaceCountdownTimer extends CountDownTimer {

	public final BaseMainActivity host;
	public final boolean autoHide;
	public final long raceTimeMillis;

	public RaceCountdownTimer(BaseMainActivity host) {
		// With Long.MAX_VALUE as total time only the one-second ticks matter; the passed remaining
		// time is ignored in onTick.
		super(Long.MAX_VALUE, 1000);
		this.host = host;
		this.autoHide = ConfigStore.getBoolean("BL_HOME_CD_AUTO_HIDE");
		// The configured race time is in seconds.
		this.raceTimeMillis = 1000 * ConfigStore.getNumber("BL_HOME_CD_RACE_TIME");
	}

	@SuppressLint("SetTextI18n")
	@Override
	public final void onFinish() {
		BaseMainActivity host = this.host;
		host.counterText1.setText("0");
		host.counterText2.setText("0");
		host.counterText3.setText("0");
		host.counterText4.setText("0");
	}

	@SuppressLint("SetTextI18n")
	@Override
	public final void onTick(long remainingMillis) {
		BaseMainActivity host = this.host;

		host.counterContainer.setVisibility(View.VISIBLE);

		// Time left until the start; negative once the race has started
		remainingMillis = 1000L * DateUtils.dateToUnixSeconds(host.appConfig.lastUpdated);

		if (remainingMillis >= 0) {
			if (host.counterHeader != null) {
				host.counterHeader.setText(R.string.countdown_title_start);
			}
		}
		else {
			if (host.counterHeader != null) {
				host.counterHeader.setText(R.string.countdown_title_stop);
			}

			remainingMillis = -remainingMillis;

			// Past the race time the host's refresh timer stops, the counter is hidden if autoHide
			// is set, and the display stays frozen at the race time.
			if (remainingMillis > this.raceTimeMillis) {
				if (host.refreshTimer != null) {
					host.refreshTimer.cancel();
					host.refreshTimer = null;
				}

				if (this.autoHide) {
					host.counterContainer.setVisibility(View.INVISIBLE);
				}

				remainingMillis = this.raceTimeMillis;
			}
		}

		// Fields show seconds, minutes, hours and days; 90061000 ms gives 1, 1, 1 and 1.
		host.counterText1.setText(String.format("%d", (remainingMillis % 60000) / 1000));
		host.counterText2.setText(String.format("%d", (remainingMillis % 3600000) / 60000));
		host.counterText3.setText(String.format("%d", (remainingMillis % 86400000) / 3600000));
		host.counterText4.setText(String.format("%d", remainingMillis / 86400000));
	}
}
