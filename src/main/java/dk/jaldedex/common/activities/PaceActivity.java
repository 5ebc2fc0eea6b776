/*
 * Converts between race time, distance and pace per kilometer, letting one seek bar edit whichever
 * of the three is selected while the others are recomputed from it. Distance presets come from a
 * radio group whose titles and values are loaded into a ValueTable when the activity is
 * constructed. The mode field decides which value onProgressChanged writes, setRange maps that
 * value's bounds onto the bar through rangeOffset, and onStopTrackingTouch narrows the bar to a
 * window around the new value after each drag. updateTexts redraws all three labels after every
 * change, and the current values can be handed on to PaceSplitActivity.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.model.ValueTable;
import app.ui.BaseActivity;
import app.ui.BaseActivity2;
import app.util.AnalyticsTracker;
import app.util.ConfigStore;

import dk.jaldedex.common.widget.SegmentedRadioGroup;

public class PaceActivity extends BaseActivity2 implements SeekBar.OnSeekBarChangeListener {

    /**
     * Which value the seek bar edits; the label of the selected one is drawn in the primary color.
     */
    final private static int RACE_TIME_MODE      = 0;
    final private static int RACE_DISTANCE_MODE  = 1;
    final private static int RACE_PACE_MODE      = 2;

    /**
     * Distances in meters that updateTexts shows with three decimals, so 42195 reads 42.195
     * instead of 42.20. FULL_MARATHON is also where distance mode stops snapping to 100 m steps.
     */
    final private static int FULL_MARATHON = 42195;
    final private static int HALF_MARATHON = 21097;
    final private static int MILE = 1609;

    public TextView timeText;
    public TextView distanceText;
    public TextView paceText;
    public SeekBar seekBar;
    public SegmentedRadioGroup radioGroup;

    /**
     * Value that seek bar progress 0 stands for, because the bar itself always starts at 0.
     */
    public int rangeOffset;
    public int mode;

    /**
     * Time is in seconds and pace in seconds per kilometer; each edit recomputes the others so
     * that time equals pace times distance over 1000, e.g. 300 s/km over 10000 m gives 3000 s.
     */
    public int distanceMeters;
    public double timeSeconds;
    public double paceSeconds;

    public final ValueTable config;

    /**
     * Fills config from ConfigStore entries, splitting titles and distances from comma-separated
     * strings, so the table is ready and final before onCreate reads it.
     */
    public PaceActivity() {
        ValueTable values = new ValueTable();
        values.titles = new String[0];
        values.distances = new String[0];
        values.defaultSegment = 0;
        values.minDistance = 0;
        values.maxDistance = 0;
        values.defaultTime = 0;
        values.minPace = 0;
        values.maxPace = 0;
        values.titles = ConfigStore.getString("BL_PACE_TITLES").split(",");
        values.distances = ConfigStore.getString("BL_PACE_DISTANCES").split(",");
        values.defaultSegment = ConfigStore.getInt("BL_PACE_DEFAULT_SEGMENT");
        values.defaultTime = ConfigStore.getInt("BL_PACE_DEFAULT_TIME");
        values.minDistance = ConfigStore.getInt("BL_PACE_MIN_DISTANCE");
        values.maxDistance = ConfigStore.getInt("BL_PACE_MAX_DISTANCE");
        values.minPace = ConfigStore.getInt("BL_PACE_MIN_PACE");
        values.maxPace = ConfigStore.getInt("BL_PACE_MAX_PACE");
        config = values;
    }

    /**
     * Because the bar starts at 0, low is stored in rangeOffset and added back in
     * onProgressChanged; value is rounded to the nearest integer first. Example: low 900, high
     * 2100, value 1499.6 gives max 1200 and progress 600. This programmatic change reaches
     * onProgressChanged with fromUser false, so no value is recomputed.
     */
    public void setRange(int low, int high, double value) {
        this.rangeOffset = low;
        seekBar.setMax(high - low);
        seekBar.setProgress((int)(value + 0.5) - rangeOffset);
    }

    /**
     * Rounds time and pace to whole seconds. Time under an hour shows as m:ss, otherwise h:mm:ss,
     * e.g. 1795 gives 29:55 and 3725 gives 1:02:05; pace shows as m:ss per km, e.g. 305 gives
     * 5:05.
     */
    public void updateTexts() {
        // Set the race time
        int ts = (int)(this.timeSeconds+0.5);
        if (ts < 3600) {
            timeText.setText(String.format("%d:%02d", ts / 60, ts % 60));
        } else {
            timeText.setText(String.format("%d:%02d:%02d", ts / 3600, (ts % 3600) / 60, ts % 60));
        }

        // Set the distance in kilometers
        if (this.distanceMeters == FULL_MARATHON ||
            this.distanceMeters == HALF_MARATHON ||
            this.distanceMeters == MILE ||
            this.distanceMeters == config.maxDistance) {
            distanceText.setText(String.format("%.3f",this.distanceMeters / 1000f));
        } else {
            // Any other distance is shown with two decimals, e.g. 10000 m as 10.00.
            distanceText.setText(String.format("%.2f",this.distanceMeters / 1000f));
        }

        // Set pace in seconds/km
        int p = (int)(this.paceSeconds+0.5);
        paceText.setText(String.format("%d:%02d", p / 60, p % 60));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_pace);

        setTitleIfEmpty(R.string.menu_pacetool);

        // Init pace and time depending on distance
        this.distanceMeters = config.getValueAt(config.defaultSegment);
        this.paceSeconds = 1000f * config.defaultTime / config.getValueAt(config.defaultSegment);
        this.timeSeconds = config.defaultTime;

        // Initialize the distance picker
        radioGroup = (SegmentedRadioGroup) findViewById(R.id.radio_container);
        radioGroup.limitSegments(config.titles.length);

        // Each title goes on the child button at the same index, and only the default segment
        // starts checked.
        for (int i = 0; i < config.titles.length; ++i) {
            RadioButton button = (RadioButton)radioGroup.getChildAt(i);
            button.setText(config.titles[i]);
            button.setChecked(i == config.defaultSegment);
        }

        // Initialize labels
        timeText = (TextView) findViewById(R.id.timeText);
        distanceText = (TextView) findViewById(R.id.distanceText);
        paceText = (TextView) findViewById(R.id.paceText);

        // Initialize seek-bar
        seekBar = (SeekBar) findViewById(R.id.seekBar);
        // seekBar must be assigned before setRange below, which calls into it.
        seekBar.setOnSeekBarChangeListener(this);

        // Initialize mode
        mode = RACE_TIME_MODE;
        timeText.setTextColor(getResources().getColor(R.color.primary));
        // Opens in time mode with the bar spanning the times the configured pace bounds allow over
        // the current distance, e.g. minPace 180 and maxPace 600 over 5000 m give 900 to 3000 s.
        setRange(
                config.minPace * distanceMeters / 1000,
                config.maxPace * distanceMeters / 1000,
                timeSeconds
        );

        updateTexts();

        if (radioGroup != null) {
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = findViewById(checkedId);
                    if (radioButton != null) {
                        // The button's tag holds its segment index, used both to look up the
                        // distance and to pick the title that is logged.
                        int idx = Integer.parseInt(radioButton.getTag().toString());

                        int old = PaceActivity.this.distanceMeters;
                        PaceActivity.this.distanceMeters = config.getValueAt(idx);
                        // Scaling time by the ratio of distances keeps the pace unchanged, e.g.
                        // 3000 s over 10000 m becomes 1500 s over 5000 m; this is why pace mode
                        // needs no new range.
                        PaceActivity.this.timeSeconds = PaceActivity.this.timeSeconds
                                * PaceActivity.this.distanceMeters / old;

                        if (mode == RACE_TIME_MODE) {
                            PaceActivity.this.setRange(
                                    config.minPace * distanceMeters / 1000,
                                    config.maxPace * distanceMeters / 1000,
                                    PaceActivity.this.timeSeconds
                            );
                        }
                        if (mode == RACE_DISTANCE_MODE) {
                            PaceActivity.this.setRange(config.minDistance,
                                    config.maxDistance,
                                    PaceActivity.this.distanceMeters);
                        }

                        updateTexts();
                        BaseActivity.logItemEventWithFallback("pace_distance", idx, config.titles[idx]);
                    }
                }
            });
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made by setRange, so values are only recomputed while the user drags.
        if (!fromUser) {
            return;
        }

        // Turns bar progress back into the actual time, distance or pace value.
        int state = progress + this.rangeOffset;

        switch (mode) {
            case RACE_TIME_MODE: {
                // Time is floored to 30 s steps from half marathon up, 20 s steps from 10 km, 10 s
                // steps otherwise; at 21097 m a value of 1795 becomes 1770. Pace then follows from
                // time.
                if (distanceMeters >= HALF_MARATHON) {
                    timeSeconds = 30 * (state / 30);
                } else if (distanceMeters >= 10000) {
                    timeSeconds = 20 * (state / 20);
                } else {
                    timeSeconds = 10 * (state / 10);
                }

                this.paceSeconds = 1000f * timeSeconds / (float) distanceMeters;
                break;
            }

            case RACE_DISTANCE_MODE: {
                // A dragged distance no longer matches a preset, so any checked radio button is
                // cleared; getCheckedRadioButtonId gives -1 when none is checked.
                if (radioGroup != null && radioGroup.getCheckedRadioButtonId() > 0) {
                    radioGroup.clearCheck();
                }

                // Below marathon length distance is floored to 100 m, e.g. 12345 becomes 12300;
                // from FULL_MARATHON up every meter is kept, so 42195 itself can be reached. Time
                // follows from the current pace.
                if (state < FULL_MARATHON) {
                    this.distanceMeters = 100 * (state / 100);
                } else {
                    this.distanceMeters = state;
                }

                this.timeSeconds = this.paceSeconds * this.distanceMeters / 1000f;
                break;
            }

            case RACE_PACE_MODE: {
                // Pace is taken in whole seconds per kilometer, and time follows from it.
                this.paceSeconds = state;
                this.timeSeconds = this.paceSeconds * this.distanceMeters / 1000.0;
                break;
            }
        }

        updateTexts();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Re-ranges the bar after each drag to a narrower window around the new value, which allows
     * finer adjustment on the next drag.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int min = 0;
        int max = 0;

        switch (mode) {
            case RACE_TIME_MODE: {
                // The time window is 3600 s above 10 km, else 1200 s, and is applied only when the
                // full pace-derived span is wider. It is centered on the time, or pinned to the
                // nearer end when centering would cross it. Example: 5000 m with pace 180 to 600
                // spans 900 to 3000; a time of 1500 gives 900 to 2100.
                int validRange = (distanceMeters > 10000) ? 3600 : 1200;
                min = config.minPace * this.distanceMeters / 1000;
                max = config.maxPace * this.distanceMeters / 1000;
                // Keep valid range
                if ((max - min) > validRange) {
                    if (timeSeconds - validRange / 2 < min) {
                        max = (int) (min + validRange);
                    } else if (timeSeconds + validRange / 2 > max) {
                        min = (int) (max - validRange);
                    } else {
                        min = (int) timeSeconds - validRange / 2;
                        max = (int) timeSeconds + validRange / 2;
                    }
                }

                setRange(min, max, timeSeconds);
                break;
            }

            case RACE_DISTANCE_MODE: {
                min = config.minDistance;
                max = config.maxDistance;

                // Keep valid range
                if (distanceMeters < min + 5000) {
                    max = min + 10000;
                } else if (distanceMeters > max - 5000) {
                    min = max - 10000;
                } else {
                    min = distanceMeters - 5000;
                    max = distanceMeters + 5000;
                }

                setRange(min, max, distanceMeters);
                break;
            }

            case RACE_PACE_MODE: {
                min = config.minPace;
                max = config.maxPace;

                // Keep valid range
                if (paceSeconds < min + 60) {
                    max = min + 120;
                } else if (paceSeconds > max - 60) {
                    min = max - 120;
                } else {
                    min = (int) paceSeconds - 60;
                    max = (int) paceSeconds + 60;
                }

                setRange(min, max, paceSeconds);
                break;
            }

            default: {
                return;
            }
        }
    }


    /**
     * Switching to time restores the full pace-derived span instead of the narrow window, and
     * highlights the time label.
     */
    public void onRaceTimeClick(View destView) {
        mode = RACE_TIME_MODE;
        timeText.setTextColor(getResources().getColor(R.color.primary));
        distanceText.setTextColor(getResources().getColor(R.color.primary_text));
        paceText.setTextColor(getResources().getColor(R.color.primary_text));

        setRange(
                config.minPace * distanceMeters / 1000,
                config.maxPace * distanceMeters / 1000,
                timeSeconds
        );

        AnalyticsTracker.logSelectItem("pace_edit", "pace_edit_time", "Time");
    }

    public void onDistanceClick (View destView) {
        mode = RACE_DISTANCE_MODE;
        timeText.setTextColor(getResources().getColor(R.color.primary_text));
        distanceText.setTextColor(getResources().getColor(R.color.primary));
        paceText.setTextColor(getResources().getColor(R.color.primary_text));

        // Distance mode starts with the full configured distance range.
        setRange(config.minDistance, config.maxDistance, distanceMeters);
        AnalyticsTracker.logSelectItem("pace_edit", "pace_edit_distance", "Distance");
    }

    public void onPaceClick (View destView) {
        mode = RACE_PACE_MODE;
        timeText.setTextColor(getResources().getColor(R.color.primary_text));
        distanceText.setTextColor(getResources().getColor(R.color.primary_text));
        paceText.setTextColor(getResources().getColor(R.color.primary));

        // Pace mode starts with the full configured pace range.
        setRange(config.minPace, config.maxPace, paceSeconds);

        AnalyticsTracker.logSelectItem("pace_edit", "pace_edit_pace", "Pace");
    }

    public void onPaceSplitClick(View destView) {
        Intent splitActivity = new Intent(getApplicationContext(), PaceSplitActivity.class);
        // These extra keys must match those PaceSplitActivity reads; the drawer extra is set to
        // false.
        splitActivity.putExtra("pace_split_dist", this.distanceMeters);
        splitActivity.putExtra("pace_split_time", this.timeSeconds);
        splitActivity.putExtra("pace_split_pace", this.paceSeconds);
        splitActivity.putExtra("dk.jaldedex.navigation.drawer", false);

        startActivity(splitActivity);
        overridePendingTransition(R.anim.fadeinright, R.anim.boom);

        // Pace and time are rounded in the logged label, e.g. Splits[10000,300,3000].
        String opt_label = String.format("Splits[%d,%.0f,%.0f]",
                this.distanceMeters, this.paceSeconds, this.timeSeconds);

        AnalyticsTracker.logSelectContent("pace_splits", "pace_show_splits", opt_label);
    }

}
