/*
 * Robolectric tests that drive the signed-in runner's screens from start to finish and check the
 * texts, toolbar titles, started intents and saved state each screen produces. Each test signs in
 * by writing a complete Profile into the app's preferences after the home screen starts. It then
 * opens screens from the profile drawer or the main drawer and moves between them with
 * AppDriver.openNext. The helpers at the bottom follow one pattern: click, select or swipe, then
 * call AppDriver.settle so queued work has run before the next assertion reads the screen.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toolbar;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import app.model.Profile;
import app.util.ConfigStore;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ImageShareActivity;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.data.App;
import host.AppDriver;
import json.JsonMapper;

import static host.AppDriver.dialog;
import static host.AppDriver.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runner's own pages (results, registrations, offers, workouts), the event
 * detail, the photo booth, in-app web pages and settings, driven from the start with
 * the stand-in's data. The signed-in runner is identity 1001 (Anna Berg).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MineJobsTest {

    /**
     * Runs before each test so every test starts through AppDriver.newProcess; the tests read and
     * write static state such as App.eventConfig and the app preferences.
     */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    /** My results list the runner's finished races; a tap opens her result in that event. */
    @Test
    public void myResultsListFinishedRacesAndOpenTheRunner() throws Exception {
        // The results screen is reached through the profile drawer of a home screen that has
        // already been signed in.
        Activity results = rightDrawerRow(signedInHome(), "My results");
        assertEquals("My results", title(results));
        assertTrue(AppDriver.texts(root(results)).containsAll(Arrays.asList("City Marathon 2026", "Marathon")));
        // The year spinner is checked at position 1, where the finished race's year must appear.
        assertEquals("2026", ((Spinner) results.findViewById(R.id.yearSpinner)).getItemAtPosition(1));

        // Tapping the race row must switch App.eventConfig to that race's event (id 101) before
        // the runner's page opens, because the page reads the current event from there.
        AppDriver.tapRow(root(results), "City Marathon 2026");
        Activity runner = AppDriver.openNext(results);
        assertEquals(101, App.eventConfig.eventId);
        assertNotNull(AppDriver.findText(root(runner), "Anna Berg"));
    }

    /** From the runner's page the photo booth takes her race photo and shares it with the finish text. */
    @Test
    public void photoBoothSharesTheRunnersRacePhoto() throws Exception {
        Activity results = rightDrawerRow(signedInHome(), "My results");
        AppDriver.tapRow(root(results), "City Marathon 2026");
        Activity runner = AppDriver.openNext(results);
        // The share-image item is picked through the toolbar menu; the booth it opens is then
        // taken with openNext.
        menu(runner, R.id.menu_share_image);
        ImageShareActivity booth = (ImageShareActivity) AppDriver.openNext(runner);
        List<String> shown = AppDriver.texts(root(booth));
        assertTrue(shown.containsAll(Arrays.asList("Anna Berg", "Finished in 2:58:40", "#citymarathon")));
        // With no photo chosen yet, the booth shows the prompt text instead of an image.
        assertTrue(shown.contains("Take or choose a photo first."));

        // Accepting the offered race photo fills croppedBitmap and removes the prompt, which the
        // next two assertions check.
        button(dialog("There is a photo of you from the race. Use it?"), DialogInterface.BUTTON_POSITIVE);
        assertNotNull(booth.croppedBitmap);
        assertFalse(AppDriver.texts(root(booth)).contains("Take or choose a photo first."));

        booth.findViewById(R.id.shareButton).performClick();
        // The started intent wraps the real send intent in EXTRA_INTENT, the form
        // Intent.createChooser produces, so the type, the hashtag text and the image stream are
        // read from the inner intent.
        Intent send = shadowOf(booth).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        assertEquals("#citymarathon", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** My registrations list the entered event; the offers split open offers from entered events. */
    @Test
    public void registrationsAndOffersOfTheSignedInRunner() throws Exception {
        // Home is kept because both drawer rows below are opened from the same home activity.
        Activity home = signedInHome();
        Activity registrations = rightDrawerRow(home, "My registrations");
        assertEquals("My registrations", title(registrations));
        List<String> shown = AppDriver.texts(root(registrations));
        // Only the entered event is listed; the open offer must not appear among the
        // registrations.
        assertTrue(shown.contains("Night Run 2030"));
        assertFalse(shown.contains("Autumn 5K 2030"));

        Activity offers = rightDrawerRow(home, "Offers");
        ViewPager pager = offers.findViewById(R.id.pager);
        // Page 0 of the pager holds the open offers and page 1 the registered events; each row
        // shows year, short month, day, title and distance in that order.
        assertTrue(AppDriver.texts(root(offers)).containsAll(Arrays.asList("Offers", "Open", "Registered")));
        assertEquals(Arrays.asList("2030", "OCT", "12", "Autumn 5K 2030", "5 km"), page(pager, 0));
        assertEquals(Arrays.asList("2030", "SEP", "14", "Night Run 2030", "10 km"), page(pager, 1));
    }

    /** An offer's detail shows date, price, discount and text; Register opens the offer's signup page. */
    @Test
    public void offerDetailShowsPriceAndDiscountAndRegisterOpensSignup() throws Exception {
        Activity offers = rightDrawerRow(signedInHome(), "Offers");
        AppDriver.tapRow(root(offers), "Autumn 5K 2030");
        Activity detail = AppDriver.openNext(offers);
        List<String> shown = AppDriver.texts(root(detail));
        // The full text list is the failure message, so a mismatch shows everything the screen
        // displayed.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Autumn 5K 2030", "DKK 150.00", "(15% discount)",
            "5 km", "A flat 5 km along the harbour.")));
        Button register = detail.findViewById(R.id.register_button);
        // The button is enabled because this offer is on sale and the runner has not entered it.
        assertTrue(register.isEnabled());

        register.performClick();
        // Register starts the in-app WebViewActivity and passes the signup link in the extra
        // "dk.jaldedex.url_string"; the link carries the event id 103 and the offer code.
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8737/web/signup.html?eventid=103&code=APP15",
            page.getStringExtra("dk.jaldedex.url_string"));
    }

    /** Workouts show the team's coming sessions; choosing another team and confirming saves it. */
    @Test
    public void workoutsShowComingSessionsAndSaveTheChosenTeam() throws Exception {
        // The cast holds because the Workouts row opens MyWorkoutsActivity; its teamSpinner field
        // is driven directly below.
        MyWorkoutsActivity workouts = (MyWorkoutsActivity) rightDrawerRow(signedInHome(), "Workouts");
        List<String> shown = AppDriver.texts(root(workouts));
        // Only the saved team's coming sessions appear, so a past session and the race entry must
        // both be absent.
        assertTrue(shown.containsAll(Arrays.asList("Harbour Runners", "August 2030", "Stadium", "Coffee after, Harbour Square")));
        assertFalse(shown.contains("Past session"));
        assertFalse(shown.contains("City Marathon 2026"));

        // Position 1 selects the second team, and settle lets the list reload before its session
        // is looked for.
        workouts.teamSpinner.setSelection(1);
        AppDriver.settle();
        assertTrue(AppDriver.texts(root(workouts)).contains("City Park"));
        // Tapping a session points App.eventConfig at that team and starts
        // CalendarDetailActivity2; the test only inspects the intent and does not open it.
        AppDriver.tapRow(root(workouts), "City Park");
        assertEquals("City AC", App.eventConfig.title);
        assertEquals(CalendarDetailActivity2.class.getName(),
            shadowOf(workouts).getNextStartedActivity().getComponent().getClassName());

        // The favorite item asks for confirmation; confirming shows a toast and stores the team in
        // the Profile, which Profile.load reads back with the fields age and website set to 2 and
        // the team's name.
        menu(workouts, R.id.favorite_menu_item);
        button(dialog("Make City AC your team?"), DialogInterface.BUTTON_POSITIVE);
        assertEquals("The team was saved.", ShadowToast.getTextOfLatestToast());
        Profile saved = Profile.load();
        assertEquals(2, saved.age);
        assertEquals("City AC", saved.website);
    }

    /** A drawer web page loads in the app, takes its title when loaded and sends foreign links out. */
    @Test
    public void webPageLoadsInAppAndSendsForeignLinksOut() throws Exception {
        Activity page = AppDriver.fromDrawer("Race rules");
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:8737/web/rules.html", shadowOf(web).getLastLoadedUrl());
        // The toolbar shows the waiting text until the chrome client reports 100 percent progress.
        // The test calls onProgressChanged itself because no page really loads.
        assertEquals("Please wait", title(page));
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals("Race rules", title(page));

        // A link to another host is not loaded in the WebView but handed to an ACTION_VIEW intent.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/news");
        Intent out = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://example.org/news", out.getDataString());
    }

    /** Settings show the push choices and versions; a tapped choice is kept. */
    @Test
    public void settingsShowVersionsAndKeepAChoice() throws Exception {
        Activity settings = AppDriver.fromDrawer("Settings");
        assertEquals("Settings", title(settings));
        // The settings screen shows its preferences in the standard list view; preference() finds
        // rows in it by title.
        ListView list = settings.findViewById(android.R.id.list);
        assertEquals("1.0.1", preference(list, "App version").getSummary());
        assertEquals("1.0", preference(list, "Config version").getSummary());
        assertTrue(((CheckBoxPreference) preference(list, "Race alerts")).isChecked());

        // The tap must both uncheck the box and write false under "pref_push_alerts". Because
        // getBoolean defaults to true here, the last assertion passes only if false was actually
        // stored.
        AppDriver.tapRow(list, "Race alerts");
        assertFalse(((CheckBoxPreference) preference(list, "Race alerts")).isChecked());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(settings)
            .getBoolean("pref_push_alerts", true));
    }

    // ---- driving the app ----

    /** Starts the app with a signed-in runner: the sign-in (not in this source) leaves a complete Profile under BL_PROFILE_KEY. */
    static Activity signedInHome() throws Exception {
        // The home screen starts first, and the profile is written afterwards, so only screens
        // opened later see the signed-in runner.
        Activity home = AppDriver.startHome();
        Profile profile = new Profile();
        profile.type = 7;
        // firstName carries the runner's identity number.
        profile.firstName = "1001";
        profile.complete = true;
        // commit writes synchronously, so the profile is in the preferences before the caller
        // opens the next screen; the key name comes from ConfigStore.
        App.getPrefs().edit().putString(ConfigStore.getValue("BL_PROFILE_KEY"), new JsonMapper().toJson(profile)).commit();
        return home;
    }

    /** Opens the profile drawer with its button and opens the row's screen. */
    static Activity rightDrawerRow(Activity home, String title) throws Exception {
        // The home activity is a ProfileDrawerFragment, whose drawerLayout and drawerList2 fields
        // give the drawer and its list of rows.
        ProfileDrawerFragment screen = (ProfileDrawerFragment) home;
        screen.findViewById(R.id.right_drawer_button).performClick();
        AppDriver.settle();
        // The drawer must be open on the END side before a row is tapped, so a button that fails
        // to open it fails here rather than at the row lookup.
        assertTrue(screen.drawerLayout.isDrawerOpen(Gravity.END));
        return AppDriver.drawerRow(home, screen.drawerList2, title);
    }

    /** Picks an item of the screen's toolbar menu. */
    static void menu(Activity activity, int itemId) throws Exception {
        // Settles first so work queued by the screen has run before its toolbar menu is read.
        AppDriver.settle();
        Toolbar bar = activity.findViewById(R.id.toolbar);
        // the screens return their super's answer (false) even for items they handle
        bar.getMenu().performIdentifierAction(itemId, 0);
        AppDriver.settle();
    }

    /**
     * Clicks the given dialog button, such as BUTTON_POSITIVE, then settles so the button's
     * effects (a toast, a saved profile, a loaded photo) have happened before the caller asserts.
     */
    static void button(AlertDialog dialog, int which) throws Exception {
        dialog.getButton(which).performClick();
        AppDriver.settle();
    }

    /** Swipes the pager to a page and returns the texts that page shows. */
    static List<String> page(ViewPager pager, int position) throws Exception {
        pager.setCurrentItem(position);
        AppDriver.settle();
        // The page's object is its MyEventsFragment, and only that fragment's listView is read, so
        // the pager's tab titles are not part of the returned texts.
        return AppDriver.texts(((MyEventsFragment) pager.find(position).object).listView);
    }

    /**
     * Scans the list's adapter positions and skips any item that is not a Preference.
     * contentEquals compares the CharSequence title, and a missing title fails the test with an
     * AssertionError naming it.
     */
    static Preference preference(ListView list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && title.contentEquals(((Preference) item).getTitle())) {
                return (Preference) item;
            }
        }
        throw new AssertionError("no preference " + title);
    }

    static String title(Activity activity) {
        // String.valueOf turns a missing toolbar title into "null" instead of throwing, so the
        // assertion reports the mismatch.
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }
}
