package fi.helsinkicityrunningday.HCRD;

import dk.jaldedex.common.activities.HomeActivity;
import dk.jaldedex.common.data.App;

/**
 * The launcher activity: opens the landing screen.
 */
public class MainActivity extends HomeActivity {
    static {
        // This app's race length in metres: the tracker's replay runs over it and places runners on the route by it.
        App.setEventDistance(42195);
    }
}
