package app.ui;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.model.Participant;
import app.model.Session;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.EventBarActivity;
import dk.jaldedex.common.activities.ImageShareActivity;
import dk.jaldedex.common.activities.InfoActivity;
import dk.jaldedex.common.activities.InfoBarActivity;
import dk.jaldedex.common.activities.MapBarActivity;
import dk.jaldedex.common.activities.MapsActivity;
import dk.jaldedex.common.activities.PaceActivity;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.activities.ProgramActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.activities.SocialActivity;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.services.FIRMessagingService;
import host.AppDriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The left and right drawers, the screens their rows open, and deep links / notifications into results. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    @Before
    public void freshProcess() {
        // The landing screen's static marker outlives a test in the same sandbox; a new process has none.
        BaseMainActivity.activeInstance = null;
    }

    @Test
    public void leftDrawerRowOpensItsScreenAndThatScreensDrawerLeadsHome() throws Exception {
        NavigationActivity home = (NavigationActivity) startHome();
        openLeftDrawer(home);
        assertTrue(AppDriver.texts(home.drawerList).containsAll(Arrays.asList("Race", "Results")));

        Intent pace = tap(home, home.drawerList, "Pace calculator");
        assertEquals(PaceActivity.class.getName(), pace.getComponent().getClassName());
        assertEquals("Pace calculator", pace.getStringExtra(Intent.EXTRA_TITLE));
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));

        NavigationActivity screen = (NavigationActivity) AppDriver.open(pace);
        drain(screen);
        tapDrawerIcon(screen);
        Intent back = tap(screen, screen.drawerList, "Home");
        assertEquals(home.getPackageName() + ".MainActivity", back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rightDrawerShowsProfileAndOpensMyResults() throws Exception {
        ProfileDrawerFragment home = (ProfileDrawerFragment) startHome();
        home.findViewById(R.id.right_drawer_button).performClick();
        AppDriver.settle();
        assertTrue(home.drawerLayout.isDrawerOpen(Gravity.END));
        assertTrue(AppDriver.texts(home.drawerList2).containsAll(Arrays.asList("Guest", "My results")));

        Intent intent = tap(home, home.drawerList2, "My results");
        assertEquals(MyResultsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("dk.jaldedex.navigation.drawer", false));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.END));
    }

    @Test
    public void drawerSharesAppSendsMailAndOpensLink() throws Exception {
        NavigationActivity home = (NavigationActivity) startHome();
        openLeftDrawer(home);

        Intent share = tap(home, home.drawerList, "Tell a friend").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Follow the race in the app\r\nhttp://127.0.0.1:8737/web/index.html",
            share.getStringExtra(Intent.EXTRA_TEXT));

        Intent mail = tap(home, home.drawerList, "Contact us").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent link = tap(home, home.drawerList, "Organiser website");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1:8737/web/index.html", link.getDataString());
    }

    @Test
    public void tappedPushNotificationOpensTheRunnersScreen() throws Exception {
        Activity home = startHome();
        Bundle data = new Bundle();
        data.putString("title", "Anna");
        data.putString("message", "Passed 21 km");
        data.putString("eventid", "101");
        data.putString("entryid", "5001");
        Robolectric.setupService(FIRMessagingService.class).d(new a4.A_2(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);

        // The app is running, so the landing screen hands the message to a fresh instance that routes it.
        Activity relay = AppDriver.open(shadowOf(notification.contentIntent).getSavedIntent());
        Activity landing = AppDriver.open(started(relay, home.getPackageName() + ".MainActivity"));
        Activity runner = AppDriver.open(started(landing, ParticipantActivity.class.getName()));
        // The runner's result comes from the server stand-in in the background
        for (int i = 0; i < 20 && !shows(runner, "Anna Berg"); i++) {
            AppDriver.settle();
        }
        assertTrue(shows(runner, "Anna Berg"));
        assertTrue(dialogShows("Passed 21 km"));
    }

    @Test
    public void dispatchOpensTheScreenEachTypeNames() throws Exception {
        NavigationActivity home = (NavigationActivity) startHome();
        String main = home.getPackageName() + ".MainActivity";
        // type, screen class (or intent action), one extra it carries and its value
        Object[][] table = {
            {"main", main, null, null}, {"home", main, null, null},
            {"results", ResultActivity.class, null, null}, {"event_bar", EventBarActivity.class, null, null},
            {"event_list", EventsActivity.class, null, null}, {"event_select", EventSelectActivity2.class, null, null},
            {"my_results", MyResultsActivity.class, null, null}, {"my_registrations", MyEventsActivity2.class, null, null},
            {"my_offers", MyEventsActivity.class, null, null}, {"workouts", MyWorkoutsActivity.class, null, null},
            {"training", ProgramActivity.class, "program_data.xml", "training_data.xml"},
            {"schedule", ProgramActivity.class, "program_data.xml", "program_data.xml"},
            {"calendar", ProgramActivity2.class, "program_data.xml", "program_data.xml"},
            {"post", PostListActivity.class, "post_data.xml", "post_data.xml"},
            {"info", InfoActivity.class, "info_data.xml", "info_data.xml"},
            {"info_bar", InfoBarActivity.class, "info_data.xml", "info_data.xml"},
            {"news", NewsActivity.class, null, null}, {"share", ImageShareActivity.class, "dk.jaldedex.extra_share_type", 0},
            {"social", SocialActivity.class, null, null}, {"pace", PaceActivity.class, null, null},
            {"map", MapsActivity.class, null, null}, {"map_select", MapBarActivity.class, null, null},
            {"offline_map", MapsActivity.class, "enable_offline_map", true},
            {"photo", SocialHostActivity.class, "social_data.xml", "photo_data.xml"},
            {"media", VideoGroupActivity.class, null, null},
            {"webview", WebViewActivity.class, "dk.jaldedex.url_string", "http://127.0.0.1:8737/web/rules.html"},
            {"settings", SettingsActivity.class, null, null},
            {"browser", Intent.ACTION_VIEW, null, null}, {"SAFARI", Intent.ACTION_VIEW, null, null},
            {"app_share", Intent.ACTION_CHOOSER, null, null}, {"mail", Intent.ACTION_CHOOSER, null, null},
        };
        for (Object[] row : table) {
            Session session = new Session();
            session.bio = (String) row[0];
            session.title = "Row";
            session.localTitle = "Join us";
            session.fallbackCode = "http://127.0.0.1:8737/web/rules.html";
            session.link = "info@example.org";
            home.openMenuItem(session);
            Intent intent = shadowOf(home).getNextStartedActivity();
            Object target = row[1] instanceof Class ? ((Class<?>) row[1]).getName() : row[1];
            String got = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
            assertEquals((String) row[0], target, got);
            if (row[2] != null) {
                assertEquals((String) row[0], row[3], intent.getExtras().get((String) row[2]));
            }
        }
        assertFalse(home.isFinishing());
    }

    @Test
    public void deepLinkOpensParticipantOrResultsOrPageOrShowsMessage() throws Exception {
        Activity participant = link("eventid=101&entryid=5001&favorite=1");
        Intent intent = started(participant, ParticipantActivity.class.getName());
        assertEquals(101, intent.getIntExtra("dk.jaldedex.event_id", 0));
        assertEquals(5001, ((Participant) intent.getParcelableExtra("dk.jaldedex.extra_participant_data")).categoryId);
        assertTrue(intent.getBooleanExtra("dk.jaldedex.extra_add_favorite", false));

        // pid is "eventid:onregid[:favorite]"
        intent = started(link("pid=101:9002"), ParticipantActivity.class.getName());
        assertEquals(9002, ((Participant) intent.getParcelableExtra("dk.jaldedex.extra_participant_data")).teamId);

        intent = started(link("eventid=101&message=Start%20moved"), ResultActivity.class.getName());
        assertEquals(101, intent.getIntExtra("dk.jaldedex.event_id", 0));
        assertEquals("Start moved", intent.getStringExtra("dk.jaldedex.message"));

        intent = started(link("page=info_bar&title=Info&extra=info_data.xml"), InfoBarActivity.class.getName());
        assertEquals("Info", intent.getStringExtra(Intent.EXTRA_TITLE));

        Activity home = link("title=Notice&message=Gates%20open%20at%208");
        assertTrue(dialogShows("Gates open at 8"));
        assertNull(started(home, ResultActivity.class.getName()));
    }

    /** Starts the app and drops what the landing screen started on its own (profile selection...). */
    private static Activity startHome() throws Exception {
        Activity home = AppDriver.start();
        drain(home);
        return home;
    }

    /** Opens the left drawer as the edge swipe does (the landing screen shows no drawer icon). */
    private static void openLeftDrawer(NavigationActivity activity) throws Exception {
        activity.drawerLayout.openDrawer(Gravity.START);
        AppDriver.settle();
    }

    /** Taps the drawer icon on a screen's toolbar. */
    private static void tapDrawerIcon(NavigationActivity activity) throws Exception {
        Toolbar bar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == bar.getNavigationIcon()) {
                child.performClick();
            }
        }
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    /** Settles until the screen shows the text (the data comes from the server stand-in). */
    private static boolean shows(Activity activity, String text) throws Exception {
        for (int i = 0; i < 20 && AppDriver.findText(activity.getWindow().getDecorView(), text) == null; i++) {
            AppDriver.settle();
        }
        return AppDriver.findText(activity.getWindow().getDecorView(), text) != null;
    }

    /** Whether a shown dialog holds the given text. */
    private static boolean dialogShows(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && AppDriver.findText(dialog.getWindow().getDecorView(), text) != null) {
                return true;
            }
        }
        return false;
    }

    /** Opens the landing screen from a deep link (a VIEW intent with query parameters), cold. */
    private static Activity link(String query) throws Exception {
        BaseMainActivity.activeInstance = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/app?" + query));
        intent.setClassName(app, app.getPackageName() + ".MainActivity");
        return AppDriver.open(intent);
    }

    /** Taps the drawer row with the given title and returns what it started. */
    private static Intent tap(Activity activity, ListView list, String title) {
        for (int position = 0; position < list.getCount(); position++) {
            Session row = (Session) list.getAdapter().getItem(position);
            if (row != null && title.equals(row.title)) {
                list.performItemClick(null, position, list.getAdapter().getItemId(position));
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no drawer row " + title);
    }

    /** The started intent for the named screen among those started so far (all are taken), or null. */
    private static Intent started(Activity activity, String className) {
        Intent found = null;
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                found = intent;
            }
        }
        return found;
    }

    private static void drain(Activity activity) {
        started(activity, "");
    }
}
