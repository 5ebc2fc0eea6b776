/*
 * Fragment helpers that forward an alert, or a delayed progress dismissal, to the BaseActivity
 * returned by j(). Each does nothing when j() returns null.
 */
package app.ui;

import androidx.fragment.app.k_2;

public class BaseFragment extends k_2 {

    public final void showAlert(final int title, final int message, final String logEvent) {
        final BaseActivity activity = (BaseActivity) j();
        if (activity != null) {
            activity.showAlert(title, message, logEvent);
        }
    }

    public final void dismissWithDelay(final int delay) {
        final BaseActivity activity = (BaseActivity) j();
        if (activity != null) {
            activity.dismissProgress(delay);
        }
    }
}
