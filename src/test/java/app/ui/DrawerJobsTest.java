/*
 * Covers the drawer screens under Robolectric. It opens the left drawer, taps rows by title and
 * checks the started intents. It then opens a screen, uses that screen's drawer to go back home,
 * and checks the share, mail and link rows. It also covers push notifications and deep links that
 * open the landing screen and route to a runner, results or a page. Started intents are taken from
 * each activity's shadow queue in order, so leftovers are drained before a tap whose intent is
 * checked next.
 */
package app.ui;

import android.app.Activity;
import android.app.Application;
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
import org.robolectric.annotation.experimental.LazyApplication;

import java.time.Duration;
import java.util.Arrays;

import app.model.Participant;
import app.model.Session;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.InfoBarActivity;
import dk.jaldedex.common.activities.MapsActivity;
import dk.jaldedex.common.activities.PaceActivity;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.services.FIRMessagingService;
import host.AppDriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The left and right drawers, the screens their rows open, and deep links / notifications into results. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DrawerJobsTest {

    @Before
    public void freshProcess() throws Exception {
        // Each test starts from a fresh process through AppDriver.
        AppDriver.newProcess();
    }

    @Test
    public void leftDrawerRowOpensItsScreenAndThatScreensDrawerLeadsHome() throws Exception {
        NavigationActivity home = (NavigationActivity) AppDriver.startHome();
        openLeftDrawer(home);
        // The drawer list shows the section headers Race and Results among its rows.
        assertTrue(AppDriver.texts(home.drawerList).containsAll(Arrays.asList("Race", "Results")));

        // The started intent carries the row title and a flag that gives the new screen a drawer
        // too.
        Intent pace = tap(home, home.drawerList, "Pace calculator");
        assertEquals(PaceActivity.class.getName(), pace.getComponent().getClassName());
        assertEquals("Pace calculator", pace.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(pace.getBooleanExtra("dk.jaldedex.navigation.drawer", false));
        // Home stays open behind the new screen.
        assertFalse(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // After 500 ms of main-looper time the drawer has closed.
        assertFalse(home.drawerLayout.isDrawerOpen(Gravity.START));

        NavigationActivity screen = (NavigationActivity) AppDriver.open(pace);
        // Drains the intents started while the screen opened, so the next tap returns the Home
        // intent and not a leftover.
        drain(screen);
        tapDrawerIcon(screen);
        Intent back = tap(screen, screen.drawerList, "Home");
        // Home returns to the landing screen with only the reorder-to-front flag, and the current
        // screen finishes.
        assertEquals(home.getPackageName() + ".MainActivity", back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, back.getFlags());
        assertTrue(screen.isFinishing());

        // A row type no bundled menu uses: the course map, offline
        Session offline = new Session();
        // The row's bio value selects the row type, and openMenuItem starts the map with the
        // offline extra set.
        offline.bio = "offline_map";
        home.openMenuItem(offline);
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("enable_offline_map", false));
    }

    @Test
    public void drawerSharesAppSendsMailAndOpensLink() throws Exception {
        NavigationActivity home = (NavigationActivity) AppDriver.startHome();
        openLeftDrawer(home);

        // The tap starts a chooser, and the plain-text send intent is inside it.
        Intent share = tap(home, home.drawerList, "Tell a friend").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text is the message and the site address joined by CRLF.
        assertEquals("Follow the race in the app\r\nhttp://127.0.0.1:8737/web/index.html",
            share.getStringExtra(Intent.EXTRA_TEXT));

        // The mail row's chooser wraps an rfc822 intent with one recipient and a subject.
        Intent mail = tap(home, home.drawerList, "Contact us").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"info@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent link = tap(home, home.drawerList, "Organiser website");
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The website row opens its address as view data.
        assertEquals("http://127.0.0.1:8737/web/index.html", link.getDataString());
    }

    /** A push message shows a notification; tapped while the app runs, it opens the runner it names and the message. */
    @Test
    public void tappedPushNotificationOpensTheRunnersScreen() throws Exception {
        Activity home = AppDriver.startHome();
        Bundle data = new Bundle();
        data.putString("title", "Anna");
        data.putString("message", "Passed 21 km");
        data.putString("eventid", "101");
        data.putString("entryid", "5001");
        Robolectric.setupService(FIRMessagingService.class).d(new a4.A_2(data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification's title and text come from the bundle's title and message.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Anna", shadowOf(notification).getContentTitle().toString());
        assertEquals("Passed 21 km", shadowOf(notification).getContentText().toString());
        // A second runner's message: each notification's tap opens its own runner
        data.putString("title", "Lars");
        data.putString("entryid", "5002");
        Robolectric.setupService(FIRMessagingService.class).d(new a4.A_2(data));
        // Each shown notification's tap intent carries the entryid for its own runner.
        for (Notification shown : shadowOf(manager).getAllNotifications()) {
            assertEquals(shadowOf(shown).getContentTitle().toString().equals("Lars") ? "5002" : "5001",
                shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("entryid"));
        }

        // The app is running, so the landing screen hands the message to a fresh instance that routes it.
        Activity relay = AppDriver.open(shadowOf(notification.contentIntent).getSavedIntent());
        // The relay starts the landing screen, which in turn starts the runner's screen.
        Activity landing = AppDriver.open(started(relay, home.getPackageName() + ".MainActivity"));
        Activity runner = AppDriver.open(started(landing, ParticipantActivity.class.getName()));
        // The runner's result comes from the server stand-in in the background
        for (int i = 0; i < 20 && AppDriver.findText(AppDriver.root(runner), "Anna Berg") == null; i++) {
            AppDriver.settle();
        }
        assertNotNull(AppDriver.findText(AppDriver.root(runner), "Anna Berg"));
        // The push message is also shown as a dialog on the runner's screen.
        assertNotNull(AppDriver.dialog("Passed 21 km"));
    }

    @Test
    public void deepLinkOpensParticipantOrResultsOrPageOrShowsMessage() throws Exception {
        Activity participant = link("eventid=101&entryid=5001&favorite=1");
        Intent intent = started(participant, ParticipantActivity.class.getName());
        assertEquals(101, intent.getIntExtra("dk.jaldedex.event_id", 0));
        // The entryid ends up as categoryId of the Participant passed as a parcelable extra.
        assertEquals(5001, ((Participant) intent.getParcelableExtra("dk.jaldedex.extra_participant_data")).categoryId);
        // favorite=1 becomes the add-favorite flag.
        assertTrue(intent.getBooleanExtra("dk.jaldedex.extra_add_favorite", false));

        intent = started(link("eventid=101&message=Start%20moved"), ResultActivity.class.getName());
        assertEquals(101, intent.getIntExtra("dk.jaldedex.event_id", 0));
        // The %20 escape is decoded, so the message arrives with a space.
        assertEquals("Start moved", intent.getStringExtra("dk.jaldedex.message"));

        // page=info_bar routes to InfoBarActivity with the title as EXTRA_TITLE.
        intent = started(link("page=info_bar&title=Info&extra=info_data.xml"), InfoBarActivity.class.getName());
        assertEquals("Info", intent.getStringExtra(Intent.EXTRA_TITLE));

        Activity home = link("title=Notice&message=Gates%20open%20at%208");
        // With only a title and message, the landing screen shows the message in a dialog.
        assertNotNull(AppDriver.dialog("Gates open at 8"));
        // No results screen is started for this link.
        assertNull(started(home, ResultActivity.class.getName()));
    }

    /** Opens the left drawer as the edge swipe does (the landing screen shows no drawer icon). */
    private static void openLeftDrawer(NavigationActivity activity) throws Exception {
        // Opens the drawer directly, then settles so it is laid out before rows are tapped.
        activity.drawerLayout.openDrawer(Gravity.START);
        AppDriver.settle();
    }

    /** Taps the drawer icon on a screen's toolbar. */
    private static void tapDrawerIcon(NavigationActivity activity) throws Exception {
        Toolbar bar = activity.findViewById(R.id.toolbar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            // The navigation button is found by matching its drawable against the toolbar's
            // navigation icon.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == bar.getNavigationIcon()) {
                child.performClick();
            }
        }
        // Fails if no button matched and the drawer stayed closed.
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    /** Opens the landing screen from a deep link (a VIEW intent with query parameters), cold. */
    private static Activity link(String query) throws Exception {
        // The static instance is cleared before each link, so the landing screen opens with no
        // earlier instance recorded.
        BaseMainActivity.activeInstance = null;
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/app?" + query));
        // The intent targets the landing screen by class name, and the query parameters carry the
        // routing data.
        intent.setClassName(app, app.getPackageName() + ".MainActivity");
        return AppDriver.open(intent);
    }

    /** Taps the drawer row with the given title and returns what it started. */
    private static Intent tap(Activity activity, ListView list, String title) {
        // Takes the first row whose title matches. Null rows are skipped.
        for (int position = 0; position < list.getCount(); position++) {
            Session row = (Session) list.getAdapter().getItem(position);
            if (row != null && title.equals(row.title)) {
                // The click passes no view, only the position and the adapter's id for it.
                list.performItemClick(null, position, list.getAdapter().getItemId(position));
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        // Fails the test if no row has that title.
        throw new AssertionError("no drawer row " + title);
    }

    /** The started intent for the named screen among those started so far (all are taken), or null. */
    private static Intent started(Activity activity, String className) {
        Intent found = null;
        Intent intent;
        // Empties the whole queue and keeps the last matching intent, so later calls do not see
        // these intents.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(className)) {
                found = intent;
            }
        }
        return found;
    }

    private static void drain(Activity activity) {
        // An empty class name is not expected to match any component, so this only empties the
        // queue.
        started(activity, "");
    }
}
