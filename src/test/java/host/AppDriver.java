package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import androidx.loader.content.AsyncTaskLoader;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.RemoteConfigHelper;
import dk.jaldedex.common.R;
import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app from its start as a user would: the launcher, the screens it opens, the texts shown. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Sets one remote-config default, the others as the app bundles them, and returns the bundled value of that one. */
    public static String setRemoteDefault(String key, String value) {
        HashMap<String, Object> settings = RemoteConfigHelper.loadDefaults(R.xml.default_config_mobile_app);
        settings.putAll(RemoteConfigHelper.loadDefaults(R.xml.default_config_mobile_app_runtime));
        String bundled = (String) settings.put(key, value);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(settings);
        return bundled;
    }

    /** Starts the server stand-in, routes https to it and starts the launcher activity from the package manager's launch intent. */
    public static Activity start() throws Exception {
        StandInServer.start(StandInServer.port());
        StandInRoute.install(StandInServer.port());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = open(launch);
        return activity;
    }

    /** Creates, starts and resumes the activity an intent names, then lets the app settle. */
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type =
            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Opens the activity the given one started last, or returns null when it started none. */
    public static Activity openNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : open(next);
    }

    /**
     * Runs the main looper while background loads finish: a second at least, then as long as an
     * AsyncTask or a loader still runs (up to 30 s more, for a slow machine).
     */
    public static void settle() throws InterruptedException {
        int quiet = 0;
        for (int i = 0; i < 620 && (i < 20 || quiet < 3); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = busy() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether an AsyncTask or a loader of the app is still running or waiting to run. */
    private static boolean busy() {
        for (Executor executor : new Executor[] {AsyncTask.THREAD_POOL_EXECUTOR, AsyncTaskLoader.executor}) {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The first visible text view under a view whose text equals the given one, or null. */
    public static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Taps the list row that shows the given text, as a finger on that row would. */
    public static void tapRow(View root, String text) throws InterruptedException {
        View row = findText(root, text);
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        settle();
    }

    /** Hands the result a finished activity set back to the activity that started it for a result. */
    public static void returnResult(Activity finished, Activity caller) throws InterruptedException {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
            shadowOf(finished).getResultIntent());
        settle();
    }

    /**
     * Clears the process state an earlier test left in this sandbox (the app's statics), as a new
     * process of the app would start without it, then returns the test's application. Used from
     * a @Before of a test class marked @LazyApplication(LazyLoad.ON), the application is created
     * only then, so its start sees none of the old state.
     */
    public static Application newProcess() throws InterruptedException {
        // What an earlier test left running in the background ends first: it shares the parsers' statics
        for (int i = 0; i < 600 && busy(); i++) {
            Thread.sleep(50);
        }
        dk.jaldedex.common.data.App.config = null;
        dk.jaldedex.common.data.App.eventData = null;
        dk.jaldedex.common.data.App.eventConfig = null;
        dk.jaldedex.common.data.App.selectedEventId = 0;
        dk.jaldedex.common.data.App.location = null;
        dk.jaldedex.common.data.App.locationName = null;
        app.ui.BaseMainActivity.activeInstance = null;
        androidx.lifecycle.s_2.v.startedActivities = 0;
        androidx.lifecycle.s_2.v.s.observers.clear();
        Application app = RuntimeEnvironment.getApplication();
        if (!androidx.lifecycle.s_2.v.s.observers.contains(app)) {
            androidx.lifecycle.s_2.v.s.observers.add((androidx.lifecycle.b_2) app);
        }
        return app;
    }

    /** The window's root view of a screen. */
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Starts the app and leaves unopened what the landing screen started on its own (profile selection...). */
    public static Activity startHome() throws Exception {
        Activity home = start();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // dropped
        }
        return home;
    }

    /** Starts the app, opens the left drawer and opens the screen of its row with the title. */
    public static Activity fromDrawer(String title) throws Exception {
        app.ui.NavigationActivity home = (app.ui.NavigationActivity) startHome();
        home.drawerLayout.openDrawer(android.view.Gravity.START);
        settle();
        return drawerRow(home, home.drawerList, title);
    }

    /** Taps the drawer row with the title (scrolled to, as a finger would) and opens the screen it started. */
    public static Activity drawerRow(Activity home, android.widget.ListView list, String title) throws Exception {
        for (int position = 0; position < list.getCount(); position++) {
            Object row = list.getAdapter().getItem(position);
            if (row instanceof app.model.Session && title.equals(((app.model.Session) row).title)) {
                list.performItemClick(null, position, list.getAdapter().getItemId(position));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500)); // the drawer closes
                return openNext(home);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The shown alert that holds the text, or null (never press the update dialog's OK: it ends the process). */
    public static android.app.AlertDialog dialog(String text) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof android.app.AlertDialog
                    && findText(dialog.getWindow().getDecorView(), text) != null) {
                return (android.app.AlertDialog) dialog;
            }
        }
        return null;
    }

    /** The visible texts a list's rows show in the view with the id, in row order. */
    public static List<String> column(android.widget.ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View view = list.getAdapter().getView(position, null, list).findViewById(id);
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The items a spinner offers, as shown. */
    public static List<String> items(android.widget.Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    /** Taps the button that shows the title (a feature button...) and returns the intent it started. */
    public static Intent tapButton(Activity activity, String title) {
        View button = findText(root(activity), title);
        while (!button.hasOnClickListeners()) {
            button = (View) button.getParent();
        }
        button.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }
}
