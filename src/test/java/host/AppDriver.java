package host;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app from its start as a user would: the launcher, the screens it opens, the texts shown. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Starts the server stand-in and the launcher activity from the package manager's launch intent. */
    public static Activity start() throws Exception {
        StandInServer.start(StandInServer.port());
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

    /** Runs the main looper while background loads finish. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
    public static Application newProcess() {
        dk.jaldedex.common.data.App.config = null;
        dk.jaldedex.common.data.App.eventData = null;
        dk.jaldedex.common.data.App.eventConfig = null;
        dk.jaldedex.common.data.App.selectedEventId = 0;
        app.ui.BaseMainActivity.activeInstance = null;
        androidx.lifecycle.s_2.v.startedActivities = 0;
        androidx.lifecycle.s_2.v.s.observers.clear();
        Application app = RuntimeEnvironment.getApplication();
        if (!androidx.lifecycle.s_2.v.s.observers.contains(app)) {
            androidx.lifecycle.s_2.v.s.observers.add((androidx.lifecycle.b_2) app);
        }
        return app;
    }
}
