/*
 * Common base for the app's screens. Subclasses call setupToolbarLayout to set their layout,
 * attach the toolbar and apply an optional title from the launching intent, then use the title,
 * alert, toast, progress and network helpers. Alerts are built on the main looper; while
 * inForeground is true (set by onSaveInstanceState, cleared by onStart and onResume) they are kept
 * in pendingAlert until onResume shows them. onResume also logs a screen view under the name from
 * getScreenName, and offers a reset dialog when App.config reports an update. The static log
 * helpers send select-content, select-item and browser events to AnalyticsTracker, taking ids from
 * item codes or from the event name and position.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import app.model.Group;
import app.model.Session;
import app.util.AnalyticsTracker;
import app.util.ConfigStore;
import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;
import app.util.StringUtils;

import java.util.Map;

/**
 * Base activity with shared toolbar, dialog, progress and analytics helpers.
 */
public class BaseActivity extends g.g_2 {
    public Toolbar toolbar;
    public String titleText;
    /**
     * Filled and cached by getScreenName on its first call; null until then.
     */
    public String screenName;
    public ProgressDialog progressDialog;
    /**
     * True only between onSaveInstanceState and the next onStart or onResume; while it is true,
     * showAlertDialog stores dialogs in pendingAlert instead of showing them.
     */
    public boolean inForeground = false;
    /**
     * Read from ConfigStore once, when the activity object is constructed.
     */
    public boolean logInitialContent = ConfigStore.getBoolean("BL_LOG_INITIAL_CONTENT");
    /**
     * Holds at most one deferred dialog builder: a later deferred alert replaces an earlier one,
     * and onResume shows it and clears the field.
     */
    public AlertDialog.Builder pendingAlert;

    /**
     * Calls setContentView itself, so callers pass the layout id rather than setting content
     * first. A layout without R.id.toolbar falls back to whatever G() already returns.
     */
    public void setupToolbarLayout(int layoutResId) {
        setContentView(layoutResId);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar is installed on the delegate from F() by hand: the value in its B field
            // is replaced by a g.s_2 that wraps the toolbar and carries the activity title.
            g.k_2 delegate = (g.k_2) F();
            Object hostActivity = delegate.w;
            if (hostActivity instanceof Activity) {
                delegate.G();
                g.a_2 prevActionBar = delegate.B;
                // A g.v_2 already in B means the window supplies its own bar, so the toolbar
                // cannot take its place and setup stops with this exception.
                if (prevActionBar instanceof g.v_2) {
                    throw new IllegalStateException("This Activity already has an action bar supplied by the window decor. Do not request Window.FEATURE_SUPPORT_ACTION_BAR and set windowActionBar to false in your theme to use a Toolbar instead.");
                }
                delegate.C = null;
                if (prevActionBar != null) {
                    prevActionBar.i();
                }
                delegate.B = null;
                CharSequence title = hostActivity instanceof Activity ? (
                    (Activity) hostActivity).getTitle() : delegate.D;
                g.s_2 wrapper = new g.s_2(toolbar, title, delegate.z);
                delegate.B = wrapper;
                delegate.z.o = wrapper.c;
                toolbar.setBackInvokedCallbackEnabled(true);
                delegate.h();
            }
            // Both branches make the same three calls on what G() returns; only the else branch
            // guards against G() being null.
            G().n(true);
            G().p(true);
            G().o();
        } else {
            g.a_2 actionBar = G();
            if (actionBar != null) {
                actionBar.n(true);
                actionBar.p(true);
                actionBar.o();
            }
        }
        // Custom title
        String attr = "android.intent.extra.TITLE";
        // A title extra on the launching intent is stored in titleText and shown. setTitleIfEmpty
        // and PhotoSetListActivity then leave that title in place.
        titleText = getIntent().getStringExtra(attr);
        if (titleText != null) {
            setTitleText(titleText);
        }
    }

    /**
     * The id is "<name>_<pos>", so name "menu" with pos 3 gives "menu_3"; code is sent unchanged
     * as the content name.
     */
    public static void logNamedEvent(String name, int pos, String code) {
        String eventName = name;
        String id = String.format("%s_%d", eventName, pos);
        String contentName = code;
        AnalyticsTracker.logSelectContent(eventName, id, contentName);
    }

    /**
     * Uses the same id scheme as logNamedEvent, but reports through logSelectItem instead of
     * logSelectContent.
     */
    public static void logItemEventWithFallback(String name, int pos, String code) {
        String eventName = name;
        String id = String.format("%s_%d", eventName, pos);
        String contentName = code;
        AnalyticsTracker.logSelectItem(eventName, id, contentName);
    }

    /**
     * The group's subtitle is the id when it is non-empty, otherwise "<name>_<pos>" is used; item
     * must be non-null.
     */
    public static void logGroupEvent(String name, int pos, Group item) {
        String eventName = name;
        String id = (!StringUtils.isEmpty(item.subtitle)) ? item.subtitle : String.format("%s_%d", eventName, pos);
        String contentName = item.label;
        AnalyticsTracker.logSelectContent(eventName, id, contentName);
    }

    /**
     * The session code is the id when it is non-empty, otherwise "<name>_<pos>" is used; the
     * session title is the content name.
     */
    public static void logItemEvent(String name, int pos, Session item) {
        String eventName = name;
        String id = (!StringUtils.isEmpty(item.code)) ? item.code : String.format("%s_%d", eventName, pos);
        String contentName = item.title;
        AnalyticsTracker.logSelectContent(eventName, id, contentName);
    }

    /**
     * The event name is fixed to "info_item". Without a code, section 2 and pos 5 give the id
     * "info_item_2_5".
     */
    public static void logInfoItem(int section, int pos, Session item) {
        String eventName = "info_item";
        String id = (!StringUtils.isEmpty(item.code)) ? item.code : String.format("%s_%d_%d", eventName, section, pos);
        String contentName = item.title;
        AnalyticsTracker.logSelectContent(eventName, id, contentName);
    }

    /**
     * eventName and name fill the last two parameters of logScreenView; the callers in these files
     * pass a URL host as eventName.
     */
    public static void logBrowserEvent(String eventName, String name) {
        String screenClass = "Browser";
        AnalyticsTracker.logScreenView("Browser", screenClass, "Browser", eventName, name);
    }

    /**
     * Lets a subclass supply a default title that does not override a title taken from the intent;
     * call it after setupToolbarLayout.
     */
    public final void setTitleIfEmpty(int resInt) {
        if (StringUtils.isEmpty(titleText)) {
            String value = getString(resInt);
            setTitleText(value);
        }
    }

    /**
     * The simple class name, for example "PostListActivity", is looked up in
     * AnalyticsTracker.ACTIVITY_NAMES. A name that is not in the map is logged as an error and
     * used as it is. Either result is cached, so the map is read once per instance.
     */
    public final String getScreenName() {
        if (screenName == null) {
            Class<?> activityClass = getClass();
            String name = activityClass.getName().substring(activityClass.getName().lastIndexOf('.') + 1);
            Map<String, String> screenNames = AnalyticsTracker.ACTIVITY_NAMES;
            if (screenNames.containsKey(name)) {
                name = screenNames.get(name);
            } else {
                Log.e("FIRAnalytics", "No screen name defined for " + name);
            }
            screenName = name;
        }
        return screenName;
    }

    /**
     * Returns everything after the last dot. A nested class keeps its "Outer$Inner" form, and a
     * name with no dot is returned whole because lastIndexOf gives -1.
     */
    public final String getSimpleClassName() {
        String name = getClass().getName();
        int dot = name.lastIndexOf('.');
        return name.substring(dot + 1);
    }

    /**
     * Looks up a view by its resource entry name at run time. getIdentifier returns 0 for an
     * unknown name, so the result is null in that case, and also when the id is not in the current
     * layout.
     */
    public final View findViewByName(String idName) {
        int id = 0;
        Activity activityInstance = this;
        View result = null;
        Resources resources = activityInstance.getResources();
        String idEntry = "id";
        String packageName = activityInstance.getPackageName();
        id = resources.getIdentifier(idName, idEntry, packageName);
        if (id > 0) {
            result = activityInstance.findViewById(id);
        }
        return result;
    }

    /**
     * Returns true only when F1.e_2.d.b gives 0. When alert is set and the code is nonzero: if
     * F1.j_2.c holds, an untitled alert with text from F1.b_2.m is shown; otherwise the fixed
     * play_services title and message are shown.
     */
    public final boolean checkPlayServices(boolean alert) {
        BaseActivity activity = this;
        boolean showAlert = alert;
        int resultCode = F1.e_2.d.b(activity, F1.f_2.a);
        if (resultCode != 0) {
            if (showAlert) {
                if (F1.j_2.c(resultCode)) {
                    String title = null;
                    String message = F1.b_2.m(resultCode);
                    String logId = "google_api_error";
                    activity.showAlertDialog(title, message, logId);
                } else {
                    int titleId = R.string.play_services_title;
                    int messageId = R.string.play_services_message;
                    String logId = "google_play_services_unsupported_text";
                    activity.showAlert(titleId, messageId, logId);
                }
            }
            return false;
        }
        return true;
    }

    /**
     * True only when there is an active network and it reports itself as connected.
     */
    public final boolean isNetworkAvailable() {
        String connectivityService = "connectivity";
        ConnectivityManager manager = (ConnectivityManager)
            getSystemService(connectivityService);
        NetworkInfo mNetworkInfo = manager.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }

    /**
     * Sends resource titles through setTitleText, so they get the same uppercase rule and the same
     * choice of bar.
     */
    @Override
    public final void setTitle(int resInt) {
        String str = getString(resInt);
        setTitleText(str);
    }

    /**
     * Called from every onResume, so a screen view is logged each time the activity comes back to
     * the front, not only when it is created.
     */
    public void logScreenView() {
        String className = getSimpleClassName();
        AnalyticsTracker.logScreenView(getScreenName(), className, null, null, null);
    }

    /**
     * A null value is ignored and the current title stays. When R.bool.uppercase_titles is set,
     * the text is upper-cased in the default locale. G() is tried first; the platform getActionBar
     * is used only when G() returns null.
     */
    public final void setTitleText(String value) {
        String title = value;
        if (title == null) {
            return;
        }
        Resources activityResources = getResources();
        if (activityResources.getBoolean(R.bool.uppercase_titles)) {
            title = title.toUpperCase();
        }
        if (G() != null) {
            g.a_2 actionBar = G();
            actionBar.v(title);
        } else {
            if (getActionBar() != null) {
                getActionBar().setTitle(title);
            }
        }
    }

    /**
     * Built on the application context instead of the activity.
     */
    public final void showToast(int resInt, int duration) {
        String message = getResources().getString(resInt);
        Activity activity = this;
        int toastDuration = duration;
        Toast toast = Toast.makeText(activity.getApplicationContext(), message, toastDuration);
        toast.show();
    }

    /**
     * Resolves both string ids and hands them to showAlertDialog, so the same deferral and
     * analytics apply.
     */
    public final void showAlert(int title, int message, String id) {
        String str = getString(title);
        String msg = getString(message);
        String alertId = id;
        showAlertDialog(str, msg, alertId);
    }

    /**
     * Can be called off the main thread, because the work is posted to the main looper. An
     * activity that is finishing shows nothing and logs nothing.
     */
    public final void showAlertDialog(String heading, String message, String alertId) {
        final String title = heading;
        final String msg = message;
        final String logId = alertId;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Boolean finished = isFinishing();
                if (!finished) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                        BaseActivity.this, R.style.AlertDialogTheme);
                    String appName = getString(R.string.app_name);
                    // "[App]" is replaced with the app name in both message and title; the message
                    // may not be null.
                    String replacedMessage = msg.replace("[App]", appName);
                    builder.setMessage(replacedMessage);
                    appName = getString(R.string.app_name);
                    String replacedTitle = title != null ? title.replace("[App]", appName) : null;
                    builder.setTitle(replacedTitle);
                    String okLabel = getResources().getString(R.string.alert_ok);
                    DialogInterface.OnClickListener nullListener = null;
                    String okMessage = okLabel;
                    // With a null listener the OK button only dismisses the dialog.
                    builder.setPositiveButton(okMessage, nullListener);
                    // Dialogs cannot be shown after the state was saved; show it on resume instead
                    if (inForeground) {
                        // The builder is kept rather than a dialog, so onResume can create and
                        // show the dialog later.
                        pendingAlert = builder;
                    } else {
                        builder.show();
                    }
                    // Logging needs a non-empty logId and AnalyticsTracker.isEnabled(128), and it
                    // runs whether the dialog was shown now or deferred.
                    if (!StringUtils.isEmpty(logId)) {
                        boolean enabled = AnalyticsTracker.isEnabled(128);
                        if (enabled) {
                            Object[] logArgs = new Object[5];
                            String viewName = AnalyticsTracker.lastScreenName;
                            logArgs[0] = viewName;
                            logArgs[1] = "app_dialog";
                            String localId = logId;
                            logArgs[2] = localId;
                            String localTitle = title;
                            logArgs[3] = localTitle;
                            String template = "Alert: %s -> %s -> %s (%s)";
                            // For example, screen "Home", id "app_no_network_alert" and title "No
                            // network" give "Alert: Home -> app_dialog -> app_no_network_alert (No
                            // network)".
                            String message = String.format(template, logArgs);
                            Log.d("FIRAnalytics", message);
                            Bundle bundle = new Bundle();
                            String alertTypeKey = "alert_type";
                            String alertType = "app_dialog";
                            bundle.putString(alertTypeKey, alertType);
                            String paramIdKey = "alert_id";
                            String paramId = logId;
                            // Id and a non-null title go through truncateParam before being added to the
                            // event.
                            String paramIdValue = AnalyticsTracker.truncateParam(paramId);
                            bundle.putString(paramIdKey, paramIdValue);
                            String paramTitleKey = "alert_title";
                            String paramTitle = title;
                            String paramTitleValue = paramTitle != null ? AnalyticsTracker.truncateParam(paramTitle) : null;
                            bundle.putString(paramTitleKey, paramTitleValue);
                            String eventName = "alert";
                            // The bundle carries alert_type, alert_id and alert_title, with
                            // alert_title null for an untitled dialog, under the event name
                            // "alert".
                            AnalyticsTracker.analytics.a(bundle, eventName);
                        }
                    }
                }
            }
        });
    }

    /**
     * Creates the dialog once and reuses it; later calls only change the message and show it again
     * if it is hidden. The dialog can be cancelled with back but not by touching outside it.
     */
    public final void showProgress(String value) {
        String message = value;
        if (progressDialog == null) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            } else {
                progressDialog.dismiss();
            }
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
            Window window = progressDialog.getWindow();
            int flag = 2;
            int dimAmount = flag;
            window.clearFlags(dimAmount);
            progressDialog.show();
        } else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Does nothing unless the dialog exists and is showing. A positive duration dismisses it after
     * that many milliseconds, on a Handler bound to the calling thread's looper, and checks
     * isShowing again at that time. Zero or a negative value dismisses it at once.
     */
    public final void dismissProgress(final int duration) {
        final int delay = duration;
        if (progressDialog != null && progressDialog.isShowing()) {
            if (delay > 0) {
                boolean sendValue = new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                }, delay);
            } else {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Finishes with the hold/slide_down_exit pair, the reverse of the slide_up_enter/hold pair
     * used when these screens start other activities.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_down_exit);
    }

    /**
     * The toolbar home button acts like back; other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        int homeId = android.R.id.home;
        if (id == homeId) {
            finish();
            overridePendingTransition(R.anim.hold, R.anim.slide_down_exit);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DEBUG", "onCreate(" + this.getLocalClassName() + ")");
    }

    /**
     * Marks the state as saved, so showAlertDialog defers dialogs from this point on.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        inForeground = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("DEBUG", "onStart(" + this.getLocalClassName() + ")");
        // Clears the deferral flag; onResume clears it again before showing pendingAlert.
        inForeground = false;
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("DEBUG", "onRestart(" + this.getLocalClassName() + ")");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DEBUG", "onResume(" + this.getLocalClassName() + ")");
        logScreenView();
        inForeground = false;
        // A dialog deferred while the state was saved is shown once here and then dropped.
        if (pendingAlert != null) {
            pendingAlert.show();
            pendingAlert = null;
        }
        // A null App.config counts as not updated. This method never clears the flag, so the reset
        // dialog is built again on every resume while the flag stays set.
        boolean updated = App.config != null ? App.config.updated : false;
        if (updated) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
            String message = getString(R.string.reset_message);
            String title = getString(R.string.reset_title);
            String okTitle = getString(R.string.reset_button);
            DialogInterface.OnClickListener listener = new ResetDialogClickListener(this);
            String str2 = okTitle;
            DialogInterface.OnClickListener cl3 = listener;
            builder.setMessage(message).setTitle(title).setPositiveButton(str2, cl3);
            builder.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DEBUG", "onPause(" + this.getLocalClassName() + ")");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("DEBUG", "onStop(" + this.getLocalClassName() + ")");
    }

    @Override
    public void onDestroy() {
        // Dismisses any showing progress dialog at once, before super.onDestroy runs.
        int duration = 0;
        dismissProgress(duration);
        super.onDestroy();
        Log.d("DEBUG", "onDestroy(" + this.getLocalClassName() + ")");
    }
}
