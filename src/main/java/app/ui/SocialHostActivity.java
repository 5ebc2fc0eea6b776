/*
 * Concrete subclass of SocialActivity that adds no members or overrides.
 */
package app.ui;

import dk.jaldedex.common.activities.SocialActivity;

public final class SocialHostActivity extends SocialActivity {

}
