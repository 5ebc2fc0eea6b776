/*
 * Handles the OK button of the reset dialog that BaseActivity.onResume shows. It logs the click,
 * deletes the app cache directory, starts the launch activity in a fresh task and exits the
 * process with status 0.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.util.AnalyticsTracker;
import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.io.File;

public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;

    public ResetDialogClickListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        BaseActivity activity = this.activity;
        AnalyticsTracker.logSelectContent("main_reset_dialog", "main_rest_dialog_ok", activity.getString(R.string.alert_ok));
        Context applicationContext = activity.getApplicationContext();
        File file = new File(App.getAppCacheDir());
        // Errors while deleting the cache are swallowed, so the restart goes ahead regardless.
        try {
            if (file.isDirectory()) {
                App.deleteRecursively(file);
            }
        } catch (Exception e) {
        }
        Intent intent = Intent.makeRestartActivityTask(applicationContext.getPackageManager().getLaunchIntentForPackage(
                applicationContext.getPackageName()).getComponent());
        applicationContext.startActivity(intent);
        // Exiting drops this process's in-memory state, such as App.config, so the restarted task
        // does not carry it over.
        Runtime.getRuntime().exit(0);
    }
}
