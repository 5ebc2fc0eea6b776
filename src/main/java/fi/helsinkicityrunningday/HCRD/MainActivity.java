package fi.helsinkicityrunningday.HCRD;

import dk.jaldedex.common.activities.HomeActivity;

/**
 * The launcher activity: opens the landing screen.
 */
public class MainActivity extends HomeActivity {
}
