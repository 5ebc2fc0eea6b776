package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.Event2;
import app.util.FileStore;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.EventBarActivity;
import dk.jaldedex.common.activities.InfoActivity;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.activities.SearchParticipantActivity;
import dk.jaldedex.common.data.App;
import host.AppDriver;
import server.StandInServer;

import static host.AppDriver.column;
import static host.AppDriver.items;
import static host.AppDriver.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Event lists, event search, the per-event menu, the results pages and the participant search, from the start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EventsResultsJobsTest {

    @Before
    public void newProcess() throws Exception {
        AppDriver.newProcess();
    }

    /** The drawer's event bar lists the bundled events; Night Run (no distances bundled) loads its info and start list. */
    @Test
    public void eventBarOpensTheTappedEventsResults() throws Exception {
        EventBarActivity bar = (EventBarActivity) AppDriver.fromDrawer("Events");
        assertEquals(Arrays.asList("City Marathon 2026", "Night Run 2030"), column(bar.eventList, R.id.container_eventbar_label));

        ResultActivity results = (ResultActivity) open(bar, tap(bar.eventList, "Night Run 2030"));
        // The race is ahead, so the page lists the start list in bib order, for the distance the event info named.
        assertShows(Arrays.asList("Anna Berg", "Tom Frost", "Lea Moll"), () -> names(page(results, 0)));
        assertTrue(AppDriver.texts(root(results)).containsAll(Arrays.asList("Night Run 2030", "10 km")));
    }

    /** The calendar lists the server's events; a result event opens its results, an entry event its sign-up page. */
    @Test
    public void eventCalendarOpensResultsOrTheEntryPage() throws Exception {
        Activity events = AppDriver.fromDrawer("Event calendar");
        EventListFragment results = eventList(events, 0);
        assertShows(Arrays.asList("Night Run 2030", "Lighthouse Challenge", "City Marathon 2026", "Winter Trail 2026"), () -> titles(results));

        ResultActivity trail = (ResultActivity) open(events, tap(results.listView.getWrappedList(), "Winter Trail 2026"));
        assertTrue(AppDriver.texts(root(trail)).contains("Winter Trail 2026"));
        assertShows(Arrays.asList("Erik Strand", "Karin Ek"), () -> names(page(trail, 0)));

        // The results tab holds the past events, the entries tab those coming up.
        EventsActivity.EventsPagerAdapter tabs = ((EventsActivity) events).pagerAdapter;
        assertEquals(Arrays.asList("Past", "Coming up"), Arrays.asList(tabs.getPageTitle(0).toString(), tabs.getPageTitle(1).toString()));
        ((EventsActivity) events).viewPager.setCurrentItem(1);
        AppDriver.settle();
        EventListFragment entries = eventList(events, 1);
        assertShows(Arrays.asList("Night Run 2030"), () -> titles(entries));
        Intent signup = tap(entries.listView.getWrappedList(), "Night Run 2030");
        assertEquals(Intent.ACTION_VIEW, signup.getAction());
        assertEquals("http://127.0.0.1:8737/web/signup.html?eventid=102", signup.getDataString());
    }

    /** A runner on the course of an event that runs now is in progress, so the runner's page refreshes itself; a finisher's does not. */
    @Test
    public void aRunnerOfAnEventThatRunsNowIsInProgress() throws Exception {
        Activity events = AppDriver.fromDrawer("Event calendar");
        ResultActivity challenge = (ResultActivity) open(events, tap(eventList(events, 0).listView.getWrappedList(), "Lighthouse Challenge"));
        shadowOf(challenge).clickMenuItem(R.id.action_search);
        SearchParticipantActivity search = (SearchParticipantActivity) AppDriver.openNext(challenge);
        type(search.searchField, "Harbour");
        assertShows(Arrays.asList("Nina Holt"), () -> column(search.listView.getWrappedList(), R.id.result_name));
        ParticipantActivity nina = (ParticipantActivity) open(search, tap(search.listView.getWrappedList(), "Nina Holt"));
        assertEquals(2, nina.participant.result.getState());
        assertTrue(nina.refreshTimer != null);

        type(search.searchField, "City AC");
        ParticipantActivity ole = (ParticipantActivity) open(search, tap(search.listView.getWrappedList(), "Ole Vang"));
        assertEquals(3, ole.participant.result.getState());
        assertEquals(null, ole.refreshTimer);
    }

    /** Event list filters: the SIM's country preselects its nation; years are listed once each; "Local" sorts by distance. */
    @Test
    public void calendarFiltersByYearNationAndNearness() throws Exception {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setNetworkCountryIso("se");
        Activity events = AppDriver.fromDrawer("Event calendar");
        EventListFragment list = eventList(events, 0);
        assertEquals(Arrays.asList("All nations", "Local", "Denmark (DEN)", "Sweden (SWE)"), items(list.nationSpinner));
        assertEquals("Sweden (SWE)", list.nationSpinner.getSelectedItem());
        assertShows(Arrays.asList("Winter Trail 2026"), () -> titles(list));

        assertEquals(Arrays.asList("All years", "2030", "2026"), items(list.yearSpinner));
        select(list.nationSpinner, 0);
        select(list.yearSpinner, 2);
        assertShows(Arrays.asList("Lighthouse Challenge", "City Marathon 2026", "Winter Trail 2026"), () -> titles(list));

        // Without a known location "Local" asks for it and keeps the order; with one it sorts nearest first.
        select(list.yearSpinner, 0);
        select(list.nationSpinner, 1);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(events).getLastRequestedPermission().requestedPermissions[0]);
        assertShows(Arrays.asList("Night Run 2030", "Lighthouse Challenge", "City Marathon 2026", "Winter Trail 2026"), () -> titles(list));
        App.location = at(59.33, 18.07);
        select(list.nationSpinner, 0);
        select(list.nationSpinner, 1);
        assertShows(Arrays.asList("Winter Trail 2026", "Night Run 2030", "City Marathon 2026", "Lighthouse Challenge"), () -> titles(list));
    }

    /** A title matches where a word starts with the query; a tapped event without a menu opens its results. */
    @Test
    public void eventSearchMatchesWordStartsAndOpensTheEvent() throws Exception {
        EventSearchActivity search = eventSearch();
        assertShows(Arrays.asList("Night Run 2030", "Lighthouse Challenge", "City Marathon 2026", "Winter Trail 2026"), () -> titles(search));
        type(search.searchField, "arathon");
        assertShows(new ArrayList<String>(), () -> titles(search));
        type(search.searchField, "2026");
        assertShows(Arrays.asList("City Marathon 2026", "Winter Trail 2026"), () -> titles(search));
        type(search.searchField, "RUN");
        assertShows(Arrays.asList("Night Run 2030"), () -> titles(search));

        ResultActivity results = (ResultActivity) open(search, tap(search.eventList.getWrappedList(), "Night Run 2030"));
        assertEquals(102, results.selectedEvent.eventId);
        assertTrue(AppDriver.texts(root(results)).contains("Night Run 2030"));
    }

    /** An event with menu items opens its menu page; its rows open the info and social pages of their URLs and the results. */
    @Test
    public void eventMenuPageOpensItsRows() throws Exception {
        EventSearchActivity search = eventSearch();
        type(search.searchField, "city");
        MenuBarActivity menu = (MenuBarActivity) open(search, tap(search.eventList.getWrappedList(), "City Marathon 2026"));
        assertShows(Arrays.asList("Results", "Race info", "Social", "Race rules"), () -> column(menu.menuList, R.id.bar_item_title));

        Intent info = tap(menu.menuList, "Race info");
        assertEquals(InfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8737/data/info_data.xml", info.getStringExtra("info_data_url"));
        Activity infoPage = AppDriver.open(info);
        assertTrue(AppDriver.texts(root(infoPage)).containsAll(Arrays.asList("Before the race", "Bib pick-up")));
        // the loaded info has two groups, so its tabs show
        View tabs = infoPage.findViewById(R.id.infoTabStrip);
        assertTrue(tabs.getLayoutParams().height != 0);
        assertEquals(Arrays.asList("Runners", "Spectators"), AppDriver.texts(tabs));
        Activity social = open(menu, tap(menu.menuList, "Social"));
        assertTrue(AppDriver.texts(root(social)).containsAll(Arrays.asList("All", "Facebook", "Entries for the Night Run 2030 are open!")));

        ResultActivity results = (ResultActivity) open(menu, tap(menu.menuList, "Results"));
        assertTrue(AppDriver.texts(root(results)).contains("City Marathon 2026"));
        assertShows(Arrays.asList("Peter Lund", "Lars Holm", "Jonas Krog", "Anna Berg", "Maria Nyberg"), () -> names(page(results, 0)));
    }

    /** The drawer's results show the selected event's leaderboard; a category narrows it; a row opens the runner. */
    @Test
    public void leaderboardFiltersAndOpensTheRunner() throws Exception {
        ResultActivity results = (ResultActivity) AppDriver.fromDrawer("Results");
        assertTrue(AppDriver.texts(root(results)).containsAll(Arrays.asList("City Marathon 2026", "Leaderboard", "Favourites", "DM")));
        ResultsFragment board = page(results, 0);
        assertShows(Arrays.asList("Peter Lund", "Lars Holm", "Jonas Krog", "Anna Berg", "Maria Nyberg"), () -> names(board));

        select(board.categorySpinner, 2);
        assertShows(Arrays.asList("Anna Berg", "Maria Nyberg"), () -> names(board));
        Activity runner = open(results, tap(board.listView.getWrappedList(), "Anna Berg"));
        assertTrue(runner instanceof ParticipantActivity);
        assertTrue(AppDriver.texts(root(runner)).contains("Anna Berg"));
    }

    /** The leaderboard query: distance, sex (first category items), category (after them), split (timing-point standings). */
    @Test
    public void leaderboardQueryFollowsItsFilters() throws Exception {
        ResultsFragment board = page((ResultActivity) AppDriver.fromDrawer("Results"), 0);
        assertEquals(Arrays.asList("Marathon", "Half marathon"), items(board.distanceSpinner));
        assertTrue(board.loader.url.endsWith("&apiuser=app&apikey=test-key&eventid=101&method=lateststandings&distance=MAR&records=50"));

        select(board.distanceSpinner, 1);
        assertTrue(board.loader.url.endsWith("&eventid=101&method=lateststandings&distance=HM&records=50"));
        assertShows(Arrays.asList("Mads Berg", "Emil Sand", "Ida Winther"), () -> names(board));

        select(board.distanceSpinner, 0);
        assertEquals("Men 40+", items(board.categorySpinner).get(4));
        select(board.categorySpinner, 4);
        assertTrue(board.loader.url.endsWith("&method=lateststandings&distance=MAR&category=M40&records=50"));
        assertShows(Arrays.asList("Lars Holm"), () -> names(board));

        select(board.categorySpinner, 0);
        select(board.splitSpinner, 1);
        assertTrue(board.loader.url.endsWith("&method=timingpointstandings&distance=MAR&time=Time1&records=50"));
        assertShows(Arrays.asList("Peter Lund", "Lars Holm", "Jonas Krog", "Anna Berg", "Maria Nyberg", "Sofie Dahl", "Henrik Bak"),
            () -> names(board));
    }

    /** The favourites page asks for the stored runners; the national page keeps the host nation's runners and its categories. */
    @Test
    public void favouritesAndNationalPagesAskForTheirRunners() throws Exception {
        FileStore.writeString(RuntimeEnvironment.getApplication(), "9004,9011,9001", "favorites101.txt");
        ResultActivity results = (ResultActivity) AppDriver.fromDrawer("Results");

        results.viewPager.setCurrentItem(1);
        AppDriver.settle();
        ResultsFragment favourites = page(results, 1);
        assertTrue(favourites.loader.url.contains("&eventid=101&method=search&search_onregid="));
        assertShows(Arrays.asList("Anna Berg", "Maria Nyberg", "Ida Winther"), () -> names(favourites));

        results.viewPager.setCurrentItem(2);
        AppDriver.settle();
        ResultsFragment national = page(results, 2);
        assertTrue(national.loader.url.endsWith("&method=lateststandings&distance=MAR&ncall=1&records=50"));
        assertShows(Arrays.asList("Peter Lund", "Lars Holm", "Jonas Krog", "Anna Berg"), () -> names(national));
        select(national.categorySpinner, 2);
        assertTrue(national.loader.url.endsWith("&distance=MAR&nccategory=WS&ncall=1&records=50"));
        assertShows(Arrays.asList("Anna Berg"), () -> names(national));
    }

    /** An event ahead that the results server does not know (its info comes back empty) shows the no-results alert. */
    @Test
    public void unknownEventShowsTheNoResultsAlert() throws Exception {
        AppDriver.start();
        Event2 unknown = new Event2(App.getEventData().settings);
        unknown.eventId = 999;
        unknown.title = "Unknown Run";
        unknown.date = new java.util.Date(System.currentTimeMillis() + 86400000L);
        App.eventConfig = unknown;
        AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), ResultActivity.class));
        for (int i = 0; i < 30 && !alertShown("No results"); i++) {
            AppDriver.settle();
        }
        assertTrue(alertShown("No results"));
    }

    /** The results screen's search finds runners by name (a trailing space left out); a tap opens the runner. */
    @Test
    public void participantSearchFindsByNameAndOpensTheRunner() throws Exception {
        SearchParticipantActivity search = participantSearch();
        type(search.searchField, "Lund ");
        assertShows(Arrays.asList("Peter Lund"), () -> column(search.listView.getWrappedList(), R.id.result_name));
        type(search.searchField, "Berg");
        assertShows(Arrays.asList("Anna Berg", "Mads Berg", "Maria Nyberg"), () -> column(search.listView.getWrappedList(), R.id.result_name));

        Activity runner = open(search, tap(search.listView.getWrappedList(), "Mads Berg"));
        assertTrue(runner instanceof ParticipantActivity);
        assertTrue(AppDriver.texts(root(runner)).contains("Mads Berg"));
    }

    /** Digits ask for that exact bib (not 103); letters match anywhere in a name or club (wildcards on). */
    @Test
    public void participantSearchByBibIsExactAndByTextMatchesInside() throws Exception {
        SearchParticipantActivity search = participantSearch();
        type(search.searchField, "3");
        search.onSearchButtonClick(null);
        AppDriver.settle();
        assertShows(Arrays.asList("Peter Lund"), () -> column(search.listView.getWrappedList(), R.id.result_name));

        type(search.searchField, "akesid");
        assertShows(Arrays.asList("Henrik Bak", "Maria Nyberg"), () -> column(search.listView.getWrappedList(), R.id.result_name));
        type(search.searchField, "zzz");
        assertShows(new ArrayList<String>(), () -> column(search.listView.getWrappedList(), R.id.result_name));
        assertTrue(AppDriver.findText(root(search), "No participants found") != null);
    }

    /** A search the server does not answer with 200 (here a base URL it does not know) shows the error alert, not the no-participants toast. */
    @Test
    public void failedParticipantSearchShowsTheErrorAlert() throws Exception {
        SearchParticipantActivity search = participantSearch();
        String base = AppDriver.setRemoteDefault("UL_BASE_URL", "http://127.0.0.1:" + StandInServer.port() + "/ul/missing?format=xml");
        try {
            type(search.searchField, "Berg");
        } finally {
            AppDriver.setRemoteDefault("UL_BASE_URL", base);
        }
        assertTrue(alertShown("Error"));
        assertFalse(ShadowToast.showedToast("No participants found"));
    }

    // ---- driving ----

    /** From the calendar, the marathon (it has menu items) opens the tabbed event list, whose search menu opens the search. */
    private static EventSearchActivity eventSearch() throws Exception {
        Activity events = AppDriver.fromDrawer("Event calendar");
        Activity tabs = open(events, tap(eventList(events, 0).listView.getWrappedList(), "City Marathon 2026"));
        assertTrue(tabs instanceof EventTabsActivity);
        // The search takes the list shown, so the user waits for it
        EventListFragment shown = eventList(tabs, 0);
        assertShows(Arrays.asList("Night Run 2030", "Lighthouse Challenge", "City Marathon 2026", "Winter Trail 2026"), () -> titles(shown));
        shadowOf(tabs).clickMenuItem(R.id.menu_search);
        return (EventSearchActivity) AppDriver.openNext(tabs);
    }

    private static SearchParticipantActivity participantSearch() throws Exception {
        Activity results = AppDriver.fromDrawer("Results");
        shadowOf(results).clickMenuItem(R.id.action_search);
        return (SearchParticipantActivity) AppDriver.openNext(results);
    }

    /** Taps the row showing the text and returns what the tap started (null if nothing). */
    private static Intent tap(ListView list, String text) throws InterruptedException {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (AppDriver.findText(row, text) != null) {
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                AppDriver.settle();
                return shadowOf((Activity) list.getContext()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static Activity open(Activity from, Intent intent) throws Exception {
        assertTrue("nothing started from " + from, intent != null);
        return AppDriver.open(intent);
    }

    static void select(Spinner spinner, int position) throws InterruptedException {
        spinner.setSelection(position);
        AppDriver.settle();
    }

    private static void type(EditText field, String text) throws InterruptedException {
        field.setText(text);
        AppDriver.settle();
    }

    // ---- reading ----

    /** What a screen shows, read again. */
    private interface Read {
        List<String> get();
    }

    /** Asserts what a list shows, letting the looper run while its load is still on the way. */
    private static void assertShows(List<String> expected, Read read) throws InterruptedException {
        List<String> shown = read.get();
        for (int i = 0; i < 30 && !expected.equals(shown); i++) {
            AppDriver.settle();
            shown = read.get();
        }
        assertEquals(expected, shown);
    }

    static List<String> names(ResultsFragment page) {
        return column(page.listView.getWrappedList(), R.id.result_name);
    }

    private static List<String> titles(EventListFragment list) {
        return column(list.listView.getWrappedList(), R.id.event_title);
    }

    private static List<String> titles(EventSearchActivity search) {
        return column(search.eventList.getWrappedList(), R.id.event_title);
    }

    static ResultsFragment page(ResultActivity results, int position) {
        return (ResultsFragment) results.getSupportFragmentManager()
            .findFragmentByTag("android:switcher:" + results.viewPager.getId() + ":" + position);
    }

    /** The calendar's list of one type (0 results, 1 entries). */
    private static EventListFragment eventList(Activity events, int type) {
        for (androidx.fragment.app.Fragment fragment : ((BaseActivity) events).getSupportFragmentManager().fragments) {
            if (fragment instanceof EventListFragment && ((EventListFragment) fragment).eventListType == type) {
                return (EventListFragment) fragment;
            }
        }
        throw new AssertionError("no event list of type " + type);
    }

    /** Whether an alert with the given title is showing (the config update may show its own beside it). */
    private static boolean alertShown(String title) {
        for (android.app.Dialog dialog : ShadowAlertDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return true;
            }
        }
        return false;
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }
}
