/*
 * Runs the app under Robolectric with a fresh application for each test and checks how it picks,
 * downloads and drops its config and what the landing screen shows. The @Before clears the app's
 * statics, and since the application loads lazily, the first call that needs it starts the app
 * after that clearing. Tests put config files in the app's files directory with writeFile and
 * config, then start the app through AppDriver. They read App's statics, shared preferences, files
 * and countdown views; counter and secondsLeft turn the countdown views into texts and seconds.
 */
package start;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.model.AppConfig;
import app.model.UserProfile;
import app.ui.BaseMainActivity;
import app.ui.EventSelectActivity;
import app.ui.RaceCountdownTimer;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.data.App;
import host.AppDriver;
import server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the config the app chooses and updates, the landing screen and its countdown. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartJobsTest {

    /**
     * The version of the bundled config, which App.getConfig falls back to when no newer file is
     * kept.
     */
    private static final String BUNDLED_VERSION = "2026-01-01 00:00:00";
    /**
     * The version the server offers; the foreground update stores it under config_pref_version.
     */
    private static final String ONLINE_VERSION = "2026-06-01 00:00:00";

    @Before
    public void newProcess() throws Exception {
        // A new process: the application starts only now, after the old statics are cleared
        AppDriver.newProcess();
    }

    @Test
    public void aNewerDownloadedConfigIsTheOneTheLandingScreenShows() throws Exception {
        // Without this the start treats the files as left by an older install and wipes the
        // written config, as the dropping test shows.
        appVersionSeen();
        // Ten days are 864000000 ms and 43200000 ms adds 12 h, so about 10.5 days remain and the
        // day field still reads 10 after the test's own run time.
        long tenDaysAhead = System.currentTimeMillis() + 10 * 86400000L + 43200000L;
        // A far-future version makes the written file newer than the bundled config, so the app
        // keeps it.
        writeFile("config.xml", config("2999-01-01 00:00:00", new Date(tenDaysAhead)));

        Activity home = AppDriver.start();

        assertEquals("2999-01-01 00:00:00", App.config.version);
        // The countdown runs to the downloaded config's Date: 10 days, not the bundled race's years
        assertEquals("10", counter(home).get(1));
    }

    @Test
    public void onForegroundANewerOnlineConfigDownloadsItsFilesAndTheNextScreenOffersARestart() throws Exception {
        Activity home = AppDriver.start();
        // Waits until App.config.updated is set, so the downloaded files below are complete.
        awaitUpdate();

        // A missing file also fails here, since File.length gives 0 for it.
        for (String name : Arrays.asList("config.xml", "main_data.xml", "event_data.xml", "route.csv", "map_overlay.png")) {
            assertTrue(name, new File(home.getFilesDir(), name).length() > 0);
        }
        assertEquals(ONLINE_VERSION, App.getPrefs().getString("config_pref_version", null));

        Activity next = AppDriver.openNext(home);
        // The latest shown dialog is read after the next screen opened, so it is the restart offer
        // that screen shows.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(next instanceof EventSelectActivity);
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.reset_title), shadowOf(dialog).getTitle().toString());
        assertEquals(home.getString(R.string.reset_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void landingShowsTheProfilesButtonsAndTheFeedHeaderAndAButtonOpensItsScreen() throws Exception {
        Activity home = AppDriver.start();
        awaitUpdate();
        // No profile yet: profile selection opens; the user goes on as a guest
        Activity select = AppDriver.openNext(home);
        // Picks guest on the selection screen, then hands that screen's result back to the landing
        // screen.
        AppDriver.findText(select.getWindow().getDecorView(), select.getString(R.string.label_guest)).performClick();
        AppDriver.returnResult(select, home);
        AppDriver.settle();
        // The profile restored for 101 now has role 1, from the guest choice.
        assertEquals(1, UserProfile.restoreProfile(101).role);

        // texts skips hidden views, so My race is absent when its view is hidden or missing.
        List<String> texts = AppDriver.texts(home.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("City Marathon 2026", "Harbour Square", "The city marathon along the harbour.")));
        assertTrue(texts.containsAll(Arrays.asList("Results", "Follow runners", "Sign up")));
        assertFalse(texts.contains("My race"));
        // Both banners hold a drawable, so their images were loaded.
        assertNotNull(((ImageView) home.findViewById(R.id.banner_image)).getDrawable());
        assertNotNull(((ImageView) home.findViewById(R.id.left_banner_image)).getDrawable());

        // tapButton climbs from the label to the view with a click listener and returns the
        // started intent without opening that screen.
        Intent opened = AppDriver.tapButton(home, "Results");
        assertEquals(ResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Live results", opened.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void countdownShowsDaysHoursMinutesAndSecondsToTheRaceAndTicks() throws Exception {
        // Parsed in the JVM's default zone; the seconds left are taken before and after the start,
        // since the app reads the clock somewhere between.
        long race = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2030-09-14 19:00:00").getTime();
        long leftBefore = (race - System.currentTimeMillis()) / 1000;
        Activity home = AppDriver.start();

        List<String> counter = counter(home);
        long leftAfter = (race - System.currentTimeMillis()) / 1000;
        long shown = secondsLeft(counter);
        // The first text is the header shown before the race starts.
        assertEquals(home.getString(R.string.countdown_title_start), counter.get(0));
        // Shown at the last tick, some time between the start and now
        assertTrue(shown <= leftBefore + 1 && shown >= leftAfter - 1);

        // A second later the next tick shows less time left
        Thread.sleep(1100);
        // The real sleep moves the wall clock on a second; idleFor then runs the timer's next tick
        // on the main looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(secondsLeft(counter(home)) < shown);
    }

    @Test
    public void aDownloadedConfigIsDroppedWhenNotNewerOrWhenTheAppItselfWasUpdated() throws Exception {
        Context context = App.instance;
        // With no config file written yet, the bundled config is read.
        assertEquals(BUNDLED_VERSION, App.getConfig().version);
        // The first start stores the app's version
        assertEquals(1, App.getPrefs().getInt("config_pref_app_version", 0));

        // The same version as the bundled config is not newer, so getConfig drops the file and
        // deletes it.
        writeFile("config.xml", config(BUNDLED_VERSION, new Date()));
        // Clearing the cached config makes the next getConfig read the files again.
        App.config = null;
        assertEquals(BUNDLED_VERSION, App.getConfig().version);
        assertFalse(new File(context.getFilesDir(), "config.xml").exists());

        // A newer download made by an older install of the app is wiped with the other data files
        writeFile("config.xml", config("2999-01-01 00:00:00", new Date()));
        writeFile("main_data.xml", "<CONTENT/>");
        // App version 0 marks the files as written by an older install; the stored config version
        // is set so its removal can be checked.
        App.getPrefs().edit().putInt("config_pref_app_version", 0).putString("config_pref_version", "x").commit();
        App.config = null;
        assertEquals(BUNDLED_VERSION, App.getConfig().version);
        assertFalse(new File(context.getFilesDir(), "config.xml").exists());
        assertFalse(new File(context.getFilesDir(), "main_data.xml").exists());
        assertNull(App.getPrefs().getString("config_pref_version", null));
    }

    @Test
    public void configFetchFallsBackToTheSecondUrlAndAConfigNoNewerThanTheStoredOneDownloadsNothing() throws Exception {
        // The server must run for the second URL to answer; the first URL points at a missing
        // file, so the fetch falls back.
        StandInServer.start(StandInServer.port());
        // setRemoteDefault returns the bundled URL, which is put back after the task.
        String cfg1 = AppDriver.setRemoteDefault("BL_CFG1_URL", "http://127.0.0.1:" + StandInServer.port() + "/cfg/missing.xml");
        AppConfig current = App.getConfig();
        // Storing the online version as the current one makes the fetched config no newer, so no
        // data file is downloaded.
        App.getPrefs().edit().putString("config_pref_version", ONLINE_VERSION).commit();

        // doInBackground runs directly on the test thread, so its result is ready without
        // settling.
        Object result = new AppConfig.ConfigTask(App.instance).doInBackground(new Object[] {current});
        AppDriver.setRemoteDefault("BL_CFG1_URL", cfg1);

        assertTrue(new File(App.instance.getFilesDir(), "config.xml").exists());
        assertFalse(new File(App.instance.getFilesDir(), "main_data.xml").exists());
        // The task hands back the same config object, not marked updated; only config.xml was
        // fetched.
        assertSame(current, result);
        assertFalse(current.updated);
    }

    @Test
    public void countdownShowsTheRaceTimeAfterTheStartUpToItsEndThenHides() throws Exception {
        BaseMainActivity home = (BaseMainActivity) AppDriver.start();
        // onTick is called directly on this timer, so the test does not wait for real ticks.
        RaceCountdownTimer timer = new RaceCountdownTimer(home);

        // Started 1:02:03 ago (and a bit: whole seconds count): the time run so far
        home.appConfig.lastUpdated = new Date(System.currentTimeMillis() - 3723600L);
        // The timer counts from appConfig.lastUpdated; 3723600 ms is 1 h 2 min 3.6 s, shown as 0
        // days 1 h 2 min 3 s.
        timer.onTick(0);
        // After the start the header switches to the stop title and the numbers count up.
        assertEquals(Arrays.asList(home.getString(R.string.countdown_title_stop), "0", "1", "2", "3"), counter(home));

        // Past BL_HOME_CD_RACE_TIME (2 h): stays at the race time, hidden (BL_HOME_CD_AUTO_HIDE)
        home.appConfig.lastUpdated = new Date(System.currentTimeMillis() - 3 * 3600000L);
        timer.onTick(0);
        // Three hours is past the 2 h race time, so the container is hidden but keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, home.counterContainer.getVisibility());
        // The numbers stop at 2 h: text4 holds days and text1 seconds, so they read 0, 2, 0, 0.
        assertEquals(Arrays.asList("0", "2", "0", "0"), Arrays.asList(home.counterText4.getText().toString(),
            home.counterText3.getText().toString(), home.counterText2.getText().toString(), home.counterText1.getText().toString()));
    }

    /** The countdown's header and its four numbers, as they read from left to right. */
    private static List<String> counter(Activity home) {
        // Only visible texts count, so a hidden container gives an empty list.
        return AppDriver.texts(home.findViewById(R.id.counter_container));
    }

    /** The time the countdown shows, in seconds. */
    private static long secondsLeft(List<String> counter) {
        // Folds days, hours, minutes and seconds into seconds: 1, 2, 3, 4 gives
        // ((1*24+2)*60+3)*60+4 = 93784.
        return ((Long.parseLong(counter.get(1)) * 24 + Long.parseLong(counter.get(2))) * 60
            + Long.parseLong(counter.get(3))) * 60 + Long.parseLong(counter.get(4));
    }

    /** Waits for the foreground config fetch to finish its downloads. */
    private static void awaitUpdate() throws InterruptedException {
        // Up to 50 settles, each running the main looper for a second or more, before the
        // assertion fails.
        for (int i = 0; i < 50 && !App.config.updated; i++) {
            AppDriver.settle();
        }
        assertTrue("config update", App.config.updated);
    }

    /** Marks this install's version as seen, so no app update wipes the downloaded files. */
    private static void appVersionSeen() {
        // 1 is the version the first start stores, as the dropping test checks.
        App.getPrefs().edit().putInt("config_pref_app_version", 1).commit();
    }

    /**
     * Builds the smallest config the tests need: a version, main event 101, a date in the default
     * zone and one titled event.
     */
    private static String config(String version, Date date) {
        return "<Config><Version>" + version + "</Version><MainEvent>101</MainEvent><Date>"
            + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date) + "</Date>"
            + "<Event><EventId>101</EventId><Title>City Marathon 2026</Title></Event></Config>";
    }

    private static void writeFile(String name, String text) throws Exception {
        // Private mode writes into the app's files directory, where the app reads downloads,
        // replacing any older file.
        try (OutputStream out = App.instance.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
