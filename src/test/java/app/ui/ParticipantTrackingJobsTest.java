package app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.util.FileStore;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.MapsActivityUL;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.activities.PhotoSetBrowserActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.activities.TrackerActivity;
import host.AppDriver;

import static app.ui.EventsResultsJobsTest.names;
import static app.ui.EventsResultsJobsTest.page;
import static app.ui.EventsResultsJobsTest.select;
import static host.AppDriver.column;
import static host.AppDriver.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A runner's page, following runners, push for a runner and the tracker maps, from the start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ParticipantTrackingJobsTest {

    /** The first point of the marathon route (assets/route.csv), where every runner starts. */
    private static final LatLng START = new LatLng(55.6761, 12.5683);

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    /** A leaderboard row opens the runner: time, ranks and splits; share sends the result; the diploma opens the browser. */
    @Test
    public void aLeaderboardRowOpensTheRunnersResult() throws Exception {
        ParticipantActivity runner = runner(results(), "Anna Berg");
        List<String> header = rowTexts(runner, 0);
        assertTrue(header.containsAll(Arrays.asList("Anna Berg", "#1", "Denmark (DK)", "Harbour Runners", "Women senior",
            "2:58:40", "42.195", "4:14", "Top 58%", "Top 34%", "Top 50%")));
        // Split rows: name, race time, split time, pace, time since the clock started.
        assertEquals(Arrays.asList("10", "0:41:10", "0:41:10", "4:07", "0:41:15"), rowTexts(runner, 1));
        assertEquals(Arrays.asList("Finish", "2:58:40", "1:31:35", "4:14", "2:58:45"), rowTexts(runner, 3));
        // Turned to landscape the info row goes, so the first row is the first split.
        Configuration landscape = new Configuration(runner.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        runner.onConfigurationChanged(landscape);
        assertEquals(Arrays.asList("10", "0:41:10", "0:41:10", "4:07", "0:41:15"), rowTexts(runner, 0));
        landscape.orientation = Configuration.ORIENTATION_PORTRAIT;
        runner.onConfigurationChanged(landscape);

        shadowOf(runner).clickMenuItem(R.id.menu_share_details);
        Intent share = shadowOf(runner).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Anna Berg finished in 2:58:40, place 4", share.getStringExtra(Intent.EXTRA_TEXT));

        runner.diplomaButton.performClick();
        Intent diploma = shadowOf(runner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, diploma.getAction());
        assertEquals("http://results.example/desktop/front/certificate.php?eventid=101&pid=5001", diploma.getDataString());
        // A reset loader clears the page: the list shows no rows.
        runner.onLoaderReset(null);
        AppDriver.settle();
        assertEquals(0, runner.stickyList.getWrappedList().getChildCount());
    }

    /** The runner's buttons: profile in the browser, the photos in the photo browser, the video from the event's video config. */
    @Test
    public void theRunnersButtonsOpenProfilePhotosAndVideo() throws Exception {
        ParticipantActivity runner = runner(results(), "Anna Berg");
        runner.profileButton.performClick();
        assertEquals("http://127.0.0.1:8737/web/runner.html?eventid=101&entryid=5001", shadowOf(runner).getNextStartedActivity().getDataString());

        runner.photoButton.performClick();
        Intent photos = shadowOf(runner).getNextStartedActivity();
        assertEquals(PhotoSetBrowserActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(2, ((app.model.RowList) photos.getParcelableExtra("dk.jaldedex.photoset_data")).items.size());

        runner.videoButton.performClick();
        Intent video = shadowOf(runner).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8737/video/101_1.mp4", video.getStringExtra("dk.jaldedex.url_string").trim());
    }

    /** A runner who gave up shows that status, not a time, and has no diploma. */
    @Test
    public void aRunnerWhoGaveUpShowsTheStatusAndNoDiploma() throws Exception {
        ResultActivity results = results();
        select(page(results, 0).splitSpinner, 1);
        ParticipantActivity runner = runner(results, "Henrik Bak");
        assertTrue(rowTexts(runner, 0).containsAll(Arrays.asList("Henrik Bak", "DNF", "10")));
        assertFalse(runner.diplomaButton.isEnabled());
    }

    /** The star follows a runner, the favourites page lists the followed ones; the star again unfollows and unsubscribes. */
    @Test
    public void theStarFollowsRunnersAndTheFavouritesPageListsThem() throws Exception {
        ResultActivity results = results();
        ParticipantActivity anna = runner(results, "Anna Berg");
        shadowOf(anna).clickMenuItem(R.id.menu_favorite);
        assertEquals("Anna Berg was added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals("Remove from favourites", anna.favoriteItem.getTitle().toString());
        anna.finish();
        shadowOf(runner(results, "Lars Holm")).clickMenuItem(R.id.menu_favorite);
        assertEquals("9001,9002", FileStore.readFile(anna, "favorites101.txt"));

        assertEquals(Arrays.asList("Lars Holm", "Anna Berg"), names(favourites(results)));

        results.viewPager.setCurrentItem(0);
        ShadowLog.clear();
        shadowOf(runner(results, "Anna Berg")).clickMenuItem(R.id.menu_favorite);
        AppDriver.settle();
        assertEquals("9002", FileStore.readFile(anna, "favorites101.txt"));
        assertTrue(logged("Push unsubscribe request: ").matches("https://results\\.example/api/push/\\?serviceid=\\w*"
            + "&deviceid=local-installation-id&eventid=101&entryid=0&onregid=9001&method=unsubscribe&checksum=[0-9a-f]{32}"));
        // She was never subscribed, and the server's confirmation leaves her so
        assertEquals("", FileStore.readFile(anna, "channels101.txt"));

        // The last one removed from the favourites page: back on it, no rows and its empty state, not a load
        ResultsFragment favourites = favourites(results);
        shadowOf(runner(results, "Lars Holm")).clickMenuItem(R.id.menu_favorite);
        AppDriver.settle();
        results.onRestart();
        AppDriver.settle();
        assertEquals(Collections.emptyList(), names(favourites));
        assertTrue(AppDriver.findText(favourites.getView(), "No favourites yet") != null);
    }

    /** Favourites are whole ids, at most 20: a 21st runner is refused with an alert and the list stays as it was. */
    @Test
    public void favouritesAreWholeIdsAndAtMostTwenty() throws Exception {
        StringBuilder ids = new StringBuilder("19001");
        for (int i = 1; i < 20; i++) {
            ids.append(',').append(20000 + i);
        }
        FileStore.writeString(RuntimeEnvironment.getApplication(), ids.toString(), "favorites101.txt");
        ParticipantActivity anna = runner(results(), "Anna Berg");
        assertEquals("Add to favourites", anna.favoriteItem.getTitle().toString());
        shadowOf(anna).clickMenuItem(R.id.menu_favorite);
        AppDriver.settle();
        assertEquals("Too many favourites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals(ids.toString(), FileStore.readFile(anna, "favorites101.txt"));
    }

    /** A shared link naming event and runner (pid=event:onregid:1) opens the runner and follows them once loaded. */
    @Test
    public void aSharedLinkOpensTheRunnerAndFollowsThem() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("http://127.0.0.1:8737/web/index.html?pid=101:9004:1"));
        link.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication().getPackageName() + ".MainActivity");
        server.StandInServer.start(server.StandInServer.port());
        Activity home = AppDriver.open(link);
        Intent opened;
        do {
            // the profile selection a first start also asks for
            opened = shadowOf(home).getNextStartedActivity();
        } while (opened.getComponent() == null || !ParticipantActivity.class.getName().equals(opened.getComponent().getClassName()));
        ParticipantActivity runner = (ParticipantActivity) AppDriver.open(opened);
        assertEquals("Maria Nyberg", rowTexts(runner, 0).get(0));
        assertEquals("9004", FileStore.readFile(runner, "favorites101.txt"));
    }

    /**
     * The bell explains, asks for the notification permission, then subscribes the runner at the push service;
     * the bell again unsubscribes.
     */
    @Test
    public void theBellSubscribesAndASecondTapUnsubscribes() throws Exception {
        ParticipantActivity runner = runner(results(), "Anna Berg");
        bell(runner);
        assertEquals("Get notified when this participant passes a split.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(runner).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.POST_NOTIFICATIONS), Arrays.asList(request.requestedPermissions));

        runner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        AppDriver.settle();
        assertEquals("local-fcm-token", PreferenceManager.getDefaultSharedPreferences(runner).getString("pref_last_fcm_token", null));
        assertEquals("9001", FileStore.readFile(runner, "channels101.txt"));
        assertEquals(R.drawable.pace_button_on, shadowOf(paceButton(runner).getBackground()).getCreatedFromResId());

        bell(runner);
        AppDriver.settle();
        assertEquals("", FileStore.readFile(runner, "channels101.txt"));
        assertEquals(R.drawable.pace_button_off, shadowOf(paceButton(runner).getBackground()).getCreatedFromResId());
    }

    /** Without the notification permission nothing is requested: the app tells that notifications are off. */
    @Test
    public void pushWithoutPermissionSaysNotificationsAreOff() throws Exception {
        ParticipantActivity runner = runner(results(), "Anna Berg");
        ShadowLog.clear();
        bell(runner);
        press(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(runner).getLastRequestedPermission();
        runner.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.settle();
        assertEquals("Notifications off", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(logged("Push subscribe request"));
    }

    /** The favourites page's map button opens the tracker on the route; the replay moves the runners along it to the end. */
    @Test
    public void theFavouritesMapButtonOpensTheTrackerAndReplaysTheRace() throws Exception {
        FileStore.writeString(RuntimeEnvironment.getApplication(), "9001", "favorites101.txt");
        ResultActivity results = results();
        ResultsFragment favourites = favourites(results);
        assertEquals("Show first route on map", favourites.mapButton.getText().toString());
        favourites.mapButton.performClick();
        TrackerActivity tracker = (TrackerActivity) AppDriver.openNext(results);

        // The favourite and the two leaders, all at the start before the replay runs.
        assertEquals(Arrays.asList("Follow participant", "M - Leader men", "W - Leader women", "1 - Anna Berg"), items(tracker.participantSpinner));
        assertEquals(1, tracker.map.polylines.size());
        assertEquals(Arrays.asList(true, true, true), atStart(positions(tracker, "Leader men", "Leader women", "Anna Berg")));
        assertEquals(42195, tracker.seekBar.getMax());

        tracker.playButton.performClick();
        run(Duration.ofSeconds(10));
        List<LatLng> moved = positions(tracker, "Leader men", "Leader women", "Anna Berg");
        assertEquals(Arrays.asList(false, false, false), atStart(moved));
        assertNotEquals(moved.get(1), moved.get(2));
        assertTrue(tracker.seekBar.getProgress() > 0);

        // At full speed the replay runs until the last runner (Anna) finishes, then stops with her time.
        for (int i = 0; i < 3; i++) {
            tracker.fastForwardButton.performClick();
        }
        assertFalse(tracker.fastForwardButton.isEnabled());
        run(Duration.ofSeconds(60));
        assertEquals(4, tracker.playbackState);
        assertEquals("2:58:40", tracker.timeLabel.getText().toString());
        assertEquals(View.VISIBLE, tracker.playButton.getVisibility());
        // The view it opens with, the whole course, shows Anna at the finish, where the course started.
        assertEquals("Whole course", tracker.sectionSpinner.getSelectedItem().toString());
        assertEquals(Arrays.asList(true), atStart(positions(tracker, "Anna Berg")));

        // The list view shows the same runners with their times; a row opens the runner.
        shadowOf(tracker).clickMenuItem(R.id.menu_three);
        ListView list = tracker.resultsList.getWrappedList();
        assertEquals(View.VISIBLE, tracker.findViewById(R.id.list).getVisibility());
        assertEquals(Arrays.asList("1:21:55", "1:36:20", "2:58:40"), column(list, R.id.itemSubtitle));
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("Anna Berg", rowTexts((ParticipantActivity) AppDriver.openNext(tracker), 0).get(0));
    }

    /** From the runner's page the tracker follows that runner alone: no leaders, no marker choice. */
    @Test
    public void theRunnersReplayButtonTracksThatRunnerAlone() throws Exception {
        ParticipantActivity runner = runner(results(), "Anna Berg");
        shadowOf(runner).clickMenuItem(R.id.menu_share);
        TrackerActivity tracker = (TrackerActivity) AppDriver.openNext(runner);
        assertEquals(Arrays.asList("Follow participant", "1 - Anna Berg"), items(tracker.participantSpinner));
        assertEquals(View.INVISIBLE, tracker.findViewById(R.id.markers_select_button).getVisibility());
        assertEquals(Arrays.asList(true), atStart(positions(tracker, "Anna Berg")));
    }

    /** Seeking into the course's second half replays from the time the runner got there: the whole course shows her there, the first half not. */
    @Test
    public void aRunnerPastTheHalfIsPlacedOnTheWholeCourseAndNotOnTheFirstHalf() throws Exception {
        ParticipantActivity runner = runner(results(), "Anna Berg");
        shadowOf(runner).clickMenuItem(R.id.menu_share);
        TrackerActivity tracker = (TrackerActivity) AppDriver.openNext(runner);
        // a drag of the seek bar to 30 km: past her half-way split (1:27:05) at her pace from there
        tracker.onProgressChanged(tracker.seekBar, 30000, true);
        LatLng anna = positions(tracker, "Anna Berg").get(0);
        // by the course's 30 km point (55.685, 12.56), not held at the half-way point (55.69, 12.575)
        assertTrue(Math.abs(anna.latitude - 55.685) < 0.0005 && Math.abs(anna.longitude - 12.56) < 0.001);
        select(tracker.sectionSpinner, 1);
        assertEquals("First half", tracker.sectionSpinner.getSelectedItem().toString());
        assertEquals(Collections.emptyList(), positions(tracker, "Anna Berg"));
        // The first half's one timing point (12 km) is marked.
        assertEquals(1, tracker.stopMarkers.length);
        assertEquals(new LatLng(55.687, 12.59), tracker.stopMarkers[0].position);
    }

    /** Without favourites the map button only says to add some first. */
    @Test
    public void theMapButtonNeedsFavourites() throws Exception {
        ResultActivity results = results();
        // None stored: the page asks nothing and shows its empty state, not a load
        assertTrue(AppDriver.findText(favourites(results).getView(), "No favourites yet") != null);
        favourites(results).mapButton.performClick();
        AppDriver.settle();
        assertEquals("No favourites", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(shadowOf(results).getNextStartedActivity());
    }

    /**
     * The tracker variant (opened by the favourites page when the app sets leaderboard_show_map instead of the
     * tracker; this app sets the tracker) draws the runners' distance route with start and finish, marks them and lists them.
     */
    @Test
    public void theMapVariantShowsTheRouteAndTheFavourites() throws Exception {
        FileStore.writeString(RuntimeEnvironment.getApplication(), "9001,9004", "favorites101.txt");
        ResultActivity results = results();
        Intent intent = new Intent(results, MapsActivityUL.class);
        intent.putExtra("dk.jaldedex.extra_results_data", favourites(results).results);
        MapsActivityUL map = (MapsActivityUL) AppDriver.open(intent);

        assertTrue(AppDriver.texts(map.getWindow().getDecorView()).containsAll(Arrays.asList("Marathon", "Follow participant")));
        assertEquals(Arrays.asList(new LatLng(55.6761, 12.5683), new LatLng(55.68, 12.58), new LatLng(55.687, 12.59),
            new LatLng(55.69, 12.575), new LatLng(55.6761, 12.5683)), map.map.polylines.get(0).points);
        assertEquals("Start", map.map.markers.get(0).title);
        assertEquals("Distance: 42.195 km", map.map.markers.get(2).snippet);
        assertEquals(Arrays.asList("Anna Berg", "Maria Nyberg"), Arrays.asList(map.map.markers.get(2).title, map.map.markers.get(3).title));
        // both finished: at the finish, where the course starts
        assertEquals(Arrays.asList(START, START), Arrays.asList(map.map.markers.get(2).position, map.map.markers.get(3).position));
        // The list: the runners with their times and how far they came.
        assertEquals(Arrays.asList("2:58:40", "3:15:02"), column(map.trackerList.getWrappedList(), R.id.itemSubtitle));
        assertEquals("42.2 km / 42.2 km", column(map.trackerList.getWrappedList(), R.id.distanceText).get(0));
    }

    // ---- driving ----

    /** Starts the app and opens the results from the drawer. */
    private static ResultActivity results() throws Exception {
        return (ResultActivity) AppDriver.fromDrawer("Results");
    }

    /** Taps the shown page's row of the runner and opens the runner's page. */
    private static ParticipantActivity runner(ResultActivity results, String name) throws Exception {
        ListView list = page(results, results.viewPager.getCurrentItem()).listView.getWrappedList();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (AppDriver.findText(row, name) != null) {
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                AppDriver.settle();
                return (ParticipantActivity) AppDriver.openNext(results);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Swipes to the favourites page and waits for its list. */
    private static ResultsFragment favourites(ResultActivity results) throws InterruptedException {
        results.viewPager.setCurrentItem(1);
        AppDriver.settle();
        return page(results, 1);
    }

    /** Taps the bell in the runner's header row. */
    private static void bell(ParticipantActivity runner) {
        runner.adapter.getView(0, null, runner.stickyList.getWrappedList()).findViewById(R.id.flags).performClick();
    }

    /** The pace button of the runner's header row, whose picture shows whether the runner is subscribed. */
    private static View paceButton(ParticipantActivity runner) {
        return runner.adapter.getView(0, null, runner.stickyList.getWrappedList()).findViewById(R.id.pacebutton);
    }

    private static void press(int button) throws InterruptedException {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppDriver.settle();
    }

    /** Lets the given time pass on the main looper (timers tick), then lets loads finish. */
    private static void run(Duration time) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        AppDriver.settle();
    }

    // ---- reading ----

    /** The texts of one row of the runner's page. */
    private static List<String> rowTexts(ParticipantActivity runner, int position) {
        return AppDriver.texts(runner.adapter.getView(position, null, runner.stickyList.getWrappedList()));
    }

    /** The rest of the app's last debug log line that starts with the text, or null. */
    private static String logged(String start) {
        String found = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DEBUG")) {
            if (item.msg.startsWith(start)) {
                found = item.msg.substring(start.length());
            }
        }
        return found;
    }

    /** For each position, whether it lies at the route's start (to a metre). */
    private static List<Boolean> atStart(List<LatLng> positions) {
        List<Boolean> at = new ArrayList<>();
        for (LatLng position : positions) {
            at.add(Math.abs(position.latitude - START.latitude) < 1e-5 && Math.abs(position.longitude - START.longitude) < 1e-5);
        }
        return at;
    }

    /** The map positions of the tracker's markers with the given titles. */
    private static List<LatLng> positions(TrackerActivity tracker, String... titles) {
        List<LatLng> positions = new ArrayList<>();
        for (String title : titles) {
            for (c2.k_2 marker : tracker.map.markers) {
                if (title.equals(marker.title)) {
                    positions.add(marker.position);
                }
            }
        }
        return positions;
    }
}
