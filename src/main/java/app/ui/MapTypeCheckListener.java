/*
 * Reads the checked radio button's tag as an integer route index, stores it on the MapsActivity,
 * refreshes the route and logs the toggle with the button's text.
 */
package app.ui;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import dk.jaldedex.common.activities.MapsActivity;

/**
 * Map section toggle handler 
 */
public final class MapTypeCheckListener implements RadioGroup.OnCheckedChangeListener {

    public final MapsActivity activity;

    public MapTypeCheckListener(MapsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        MapsActivity act = this.activity;
        RadioButton btn = (RadioButton) act.findViewById(checkedId);
        // The tag must hold an integer string such as "2"; anything else throws
        // NumberFormatException before the route index changes.
        int number = Integer.parseInt(btn.getTag().toString());
        act.routeIndex = number;
        act.refreshRoute(true, false, true);

        String title = btn.getText().toString();
        BaseActivity.logItemEventWithFallback("map_toggle_section", checkedId, title);
    }

}
