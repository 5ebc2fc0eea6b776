/*
 * Robolectric tests that drive the app from a fresh process, through AppDriver, as a user would:
 * choosing a profile (first Guest, then a participant found by name), choosing the current event
 * from the drawer, searching by bib or by name, and an Error reply from the results API. Each step
 * taps a view, then settles, so loads and started activities are done before the views are read.
 * Screens chain as home, profile selection, participant search. Results go back in reverse order
 * with AppDriver.returnResult, so the home can reload for the new profile.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.Event2;
import app.model.Participant;
import app.model.UserProfile;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.HomeActivity;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.data.App;
import host.AppDriver;

import static host.AppDriver.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a profile and choosing the current event, driven from the start with the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileJobsTest {

    /**
     * Runs before each test. Tests that call AppDriver.start read the next started activity as the
     * first start's profile selection, so they depend on this new process.
     */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    /**
     * The first start asks for a profile; Guest first, then the profile drawer's action asks again, and a
     * participant found by name becomes it: the home reloads for her.
     */
    @Test
    public void participantFoundByNameBecomesTheProfile() throws Exception {
        HomeActivity home = (HomeActivity) AppDriver.start();
        Activity select = AppDriver.openNext(home);
        // Choosing Guest first gives the spectator home, which the asserts below contrast with
        // Anna's home.
        AppDriver.findText(root(select), "Guest").performClick();
        AppDriver.returnResult(select, home);
        assertTrue(AppDriver.texts(root(home)).contains("Sign up"));
        assertFalse(AppDriver.texts(root(home)).contains("Well done, Anna!"));

        // Gravity.END opens the right-hand drawer, whose list (drawerList2) holds the profile
        // action; settling first lets the drawer lay out its rows before the text is searched.
        home.drawerLayout.openDrawer(Gravity.END);
        AppDriver.settle();
        AppDriver.findText(home.drawerList2, "Log in").performClick();
        select = AppDriver.openNext(home);
        Activity search = openSearch(select);
        type(search, "Berg");
        // The name query matches inside names, so Maria Nyberg is listed too, in the order the
        // list shows.
        assertEquals(Arrays.asList("Anna Berg", "Mads Berg", "Maria Nyberg"), names(search));

        AppDriver.tapRow(root(search), "Anna Berg");
        // Tapping a row does not choose at once: the latest alert is the confirmation, and only
        // its positive button saves the profile.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Use Anna Berg as your profile?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        // Results are handed back in reverse of the opening order, search to selection, then
        // selection to home.
        AppDriver.returnResult(search, select);
        AppDriver.returnResult(select, home);

        // The profile is stored per event, so it is read back for event 101, the event whose
        // search returned Anna.
        UserProfile saved = UserProfile.restoreProfile(101);
        assertEquals(2, saved.role);
        assertEquals(9001, saved.registrationId);
        List<String> shown = AppDriver.texts(root(home));
        assertTrue(shown.contains("My race"));
        // The spectator's buttons are gone, its fifth one too
        assertFalse(shown.contains("Follow runners"));
        assertFalse(shown.contains("Sign up"));
        assertTrue(shown.contains("Well done, Anna!"));
        assertEquals(R.drawable.ic_profile_participant, iconOf(home));
        // Her fifth button, where the spectator's alert row was, has the normal colours again
        TextView pacer = AppDriver.findText(root(home), "Pacer plan");
        assertEquals(home.getColor(R.color.primary_text), pacer.getCurrentTextColor());
        // The icon sits two levels up, in the feature row around the label; a null colour filter
        // means it is drawn untinted.
        assertNull(((ImageView) ((View) pacer.getParent().getParent()).findViewById(R.id.feature_icon)).getColorFilter());

        // "My race" opens her own page
        Intent race = AppDriver.tapButton(home, "My race");
        assertEquals(ParticipantActivity.class.getName(), race.getComponent().getClassName());
        assertEquals(101, race.getIntExtra("dk.jaldedex.event_id", 0));
        // The participant passed to her page carries her registration id, 9001, as teamId.
        assertEquals(9001, ((Participant) race.getParcelableExtra("dk.jaldedex.extra_participant_data")).teamId);
    }

    /** The drawer's event selector lists the config's events and saves the one tapped. */
    @Test
    public void eventSelectorSavesTheChosenEvent() throws Exception {
        Activity events = AppDriver.fromDrawer("Choose event");
        assertTrue(events instanceof EventSelectActivity2);
        List<String> shown = AppDriver.texts(root(events));
        assertTrue(shown.containsAll(Arrays.asList("City Marathon 2026", "Night Run 2030")));

        AppDriver.tapRow(root(events), "Night Run 2030");
        // A tap both saves the choice and finishes the selector, so no back press is needed.
        assertTrue(events.isFinishing());
        assertEquals(102, App.getPrefs().getInt("dk.jaldedex.selected_event_id", 0));
    }

    /** Digits ask for that exact bib (a name query would add bibs 101-103); a query without hits shows no rows. */
    @Test
    public void digitsFindTheExactBibAndNoHitShowsNoRows() throws Exception {
        Activity search = openSearch(AppDriver.openNext(AppDriver.start()));
        EditText field = search.findViewById(R.id.edit_search_text);
        // Here the text is set and Search is tapped explicitly; the later type call only sets text
        // and settles, so that search runs from the text change alone.
        field.setText("1");
        AppDriver.findText(root(search), "Search").performClick();
        AppDriver.settle();
        assertEquals(Arrays.asList("Anna Berg"), names(search));

        type(search, "zzz");
        assertEquals(new ArrayList<String>(), names(search));
        assertEquals("No participants were found.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.findText(root(search), "Nothing found.") != null);
    }

    /** An Error reply from the results API (here: an event it does not know) shows an alert. */
    @Test
    public void errorReplyShowsAnAlert() throws Exception {
        ProfileSearchActivity search = (ProfileSearchActivity) openSearch(AppDriver.openNext(AppDriver.start()));
        // A fresh Event2 with id 999 replaces the screen's event, so the next query names an event
        // the results API does not know.
        search.eventInfo = new Event2();
        search.eventInfo.eventId = 999;
        type(search, "Berg");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No participants", shadowOf(alert).getTitle().toString());
        assertEquals(new ArrayList<String>(), names(search));
    }

    /**
     * Taps "Participant" in the profile selection and returns the search screen it starts.
     */
    private static Activity openSearch(Activity select) throws Exception {
        AppDriver.findText(root(select), "Participant").performClick();
        return AppDriver.openNext(select);
    }

    private static void type(Activity search, String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.edit_search_text)).setText(text);
        AppDriver.settle();
    }

    /** The names in the rows the search list shows. */
    private static List<String> names(Activity search) {
        // Only rows that are laid out count, and rows without a result_name view are skipped; each
        // name is the first text inside that view.
        ListView list = search.findViewById(android.R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.result_name);
            if (name != null) {
                names.add(AppDriver.texts(name).get(0));
            }
        }
        return names;
    }

    /**
     * The resource id the right drawer button's picture was made from, compared against R.drawable
     * ids.
     */
    private static int iconOf(Activity home) {
        return shadowOf(((HomeActivity) home).rightDrawerButton.getDrawable()).getCreatedFromResId();
    }

}
