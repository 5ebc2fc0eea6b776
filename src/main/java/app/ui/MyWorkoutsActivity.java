/*
 * Shows a team picker and the workout list for the chosen team, and lets the user save a team as
 * their favorite. The team list arrives in s from the EventListLoader built in q; s replaces teams
 * and rebuilds the spinner. getSelectedTeam resolves selectedIndex against teams and falls back to
 * the first entry, and reloads, icon updates, the dialog text and the detail launch all go through
 * it. Tapping a workout wraps it and the team into a one-entry Results stored on App before
 * CalendarDetailActivity2 starts. The favorite menu item opens a confirm dialog whose yes listener
 * runs SetFavoriteTeamTask, which sends the team to a configured URL and, on success, writes it
 * into the profile and preferences.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.menu.MenuHelper;
import app.model.Banner;
import app.model.Event2;
import app.model.Event3;
import app.model.EventListLoader;
import app.model.EventTime;
import app.model.Profile;
import app.model.Results;
import app.model.Settings;
import app.util.StringUtils;
import app.util.ConfigStore;
import app.util.FileStore;

import dk.jaldedex.common.adapters.WorkoutListAdapter;
import dk.jaldedex.common.data.App;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import dk.jaldedex.common.R;

public final class MyWorkoutsActivity extends BaseActivity2 implements l0.a_2.a_3, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Fallback index that getSelectedTeam uses when neither a stored selection nor a profile match
     * applies.
     */
    public static final int DEFAULT_START_INDEX = 0;
    public MenuItem favoriteMenuItem;
    /**
     * Loaded once per activity. Its age field is compared with each team's typeA to find the
     * favorite team, and SetFavoriteTeamTask overwrites it after a successful save.
     */
    public final Profile profile2 = Profile.load();
    public StickyListHeadersListView listView;
    public WorkoutListAdapter workoutAdapter;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Starts empty and is replaced by the loaded list in s, so anything built from it in onCreate
     * sees no teams.
     */
    public List<Banner> teams = new ArrayList<>();
    /**
     * -1 means no team is chosen yet; getSelectedTeam then tries the profile match before falling
     * back to index 0.
     */
    public int selectedIndex = -1;
    public Spinner teamSpinner = null;
    public ArrayAdapter<String> teamSpinnerAdapter = null;

    /**
     * Resolves the current team from selectedIndex, or by matching the profile while nothing is
     * selected, and returns the first team when neither gives a valid entry.
     */
    public final Banner getSelectedTeam() {
        // Returns null until some teams have loaded.
        if (teams.size() == 0) return null;
        if (selectedIndex == -1) {
            // The profile match is tried only while nothing is selected, and the search stops at
            // the first team whose typeA equals the profile age.
            if (profile2 != null && profile2.age >= 0) {
                for(int i = 0;i < teams.size(); i++) {
                    Banner team = teams.get(i);
                    // Example: teams with typeA 5, 7 and 9 and a profile age of 7 store index 1
                    // and return the second team, so later calls skip the search.
                    if(team.typeA == profile2.age) {
                        selectedIndex = i;
                        return team;
                    }
                }
            }
        } else {
            // An index past the end of a shorter reloaded list drops to the fallback below. For
            // example, index 4 with three teams returns teams[0] and leaves selectedIndex at 4.
            if(selectedIndex < teams.size()) {
                return teams.get(selectedIndex);
            }
        }
        return teams.get(DEFAULT_START_INDEX);
    }

    /**
     * Builds the spinner labels from labelA in list order, so spinner positions line up with
     * indexes into teams. Each call returns a new list.
     */
    public final ArrayList getTeamNames() {
        ArrayList teamNames = new ArrayList();
        for(Banner team: teams) {
            teamNames.add(team.labelA);
        }
        return teamNames;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupToolbarLayout(R.layout.activity_my_workouts);
        this.setTitleIfEmpty(R.string.my_workouts);

        View emptyView;
        this.listView = (StickyListHeadersListView) (this.findViewById(R.id.sticky_list));
        emptyView = this.findViewById(R.id.empty_view);
        this.listView.setEmptyView(emptyView);
        this.listView.setOnItemClickListener(this);

        listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        if (this.profile2 != null && this.profile2.age >= 0) {
            for(int i = 0; i < teams.size(); i++) {
                Banner bnr = teams.get(i);
                if(bnr.typeA == this.profile2.age) {
                    selectedIndex = i;
                }
            }
        }

        // The adapter starts with no data and is filled by reload once a team is known.
        workoutAdapter = new WorkoutListAdapter(this, null);
        this.listView.setAdapter(this.workoutAdapter);

        this.refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipeContainer);
        if (this.refreshLayout != null) {
            // Pull-to-refresh repeats the load when the network is up. When it is down, the
            // handler shows the alert and stops the indicator itself, because no load result will
            // arrive to stop it.
            this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    MyWorkoutsActivity activity;
                    activity = MyWorkoutsActivity.this;
                    if (activity.isNetworkAvailable()) {
                        l0.a_2.a(activity).f(0, null, activity);
                    } else {
                        activity.showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert_text, "app_no_network_alert");
                        activity.refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        View btnLayout = this.findViewById(R.id.favoriteButtons);
        btnLayout.setVisibility(View.VISIBLE);

        this.teamSpinner = this.findViewById(R.id.teamSpinner);
        // getTeamNames is empty at this point, so the spinner stays empty until s installs a new
        // adapter.
        this.teamSpinnerAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, this.getTeamNames());
        this.teamSpinnerAdapter.setDropDownViewResource(R.layout.dropdown_item);
        this.teamSpinner.setAdapter(this.teamSpinnerAdapter);
        this.teamSpinner.setOnItemSelectedListener(this);

        if (this.isNetworkAvailable()) {
            l0.a_2.a(this).e(0, null, this);
        } else {
            // This alert is limited to a fresh start, when savedInstanceState is null; onResume
            // checks the network again on its own.
            if (savedInstanceState == null) {
                this.showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert_text, "app_no_network_alert");
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.my_workouts, menu);
        MenuHelper.setupMenu(this, menu);

        // The menu item exists only from this point on, which is why updateFavoriteIcon returns
        // early when it is called before the menu is created.
        this.favoriteMenuItem = menu.findItem(R.id.favorite_menu_item);
        updateFavoriteIcon(this.getSelectedTeam());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onItemClick(AdapterView arg1, View arg2, int position, long arg4) {
        EventTime data = (EventTime)this.workoutAdapter.getItem(position);

        if (data == null) {
            this.showAlert(R.string.app_unknown_error_alert_title, R.string.app_unknown_error_alert_text, "app_unknown_error_alert_title");
        } else {
            Banner bnr = this.getSelectedTeam();

            // Team fields are mapped onto event fields: labelA becomes the title, labelB the city,
            // and imageUrl and linkUrl the image and default URLs.
            String centerName = bnr.labelA;
            String city = bnr.labelB;
            String associationUrl = bnr.imageUrl;
            String centerUrl = bnr.linkUrl;
            // Example: a typeA of 12 gives an event id of 999012.
            Integer associationId = bnr.typeA + 999000;
            // Any positive typeB becomes a sale flag of 1, and zero or a negative value becomes 0;
            // for example, a typeB of 3 gives 1.
            int isParticipant = bnr.typeB <= 0 ? 0 : 1;

            Event2 item = new Event2();

            Event3 session = new Event3(0);

            ArrayList aThemes = new ArrayList();
            aThemes.add("Training");

            ArrayList aSessions = new ArrayList();
            aSessions.add(session);

            // Every field is first reset to an empty or neutral value, and the team and workout
            // values below then overwrite a subset of them.
            item.eventId = 0;
            item.saleFlag = 0;
            item.categoryId = 0;
            item.title = "";
            item.venue = "";
            item.venueCity = "";
            item.venueName = "";
            item.imageUrl = "";
            item.ticketUrl = "";
            item.description = "";
            item.summary = "";
            item.startTime = "";
            item.endTime = "";
            item.ageLimit = "";
            item.priceText = "";
            item.ticketInfo = "";
            item.artistName = "";
            item.defaultUrl = "";
            item.website = "";
            item.facebook = "";
            item.twitter = "";
            item.customUrl = "";
            item.statusCode = 0;
            item.progressPercent = 0;
            item.sourceName = "";
            item.sourceId = "";
            item.sourceTag = "";
            item.updatedAt = 0L;
            item.featured = false;
            item.cancelled = false;
            item.soldOut = false;
            item.visible = true;
            item.enabled = true;
            item.timeOffsetMs = 0L;
            item.ageGroups = new ArrayList();
            item.genderGroups = new ArrayList();
            item.sessions = new ArrayList();
            item.extras = new ArrayList();
            item.tags = new ArrayList();
            item.tags = aThemes;
            item.organizer = null;
            item.schedule = null;
            item.eventTime = null;
            item.ticketPlan = null;
            item.pricing = null;
            item.settings = null;
            item.settings = new Settings();

            item.eventId = associationId;
            item.saleFlag = isParticipant;
            item.eventTime = data;
            item.title = centerName;
            item.venueCity = city;
            item.imageUrl = associationUrl;
            item.defaultUrl = centerUrl;
            item.date = data.getParsedDate();
            // Start and end time both take the workout's timePart, so the event has no separate
            // end time.
            item.endTime = item.startTime = data.timePart;
            item.startDate = data.getParsedDate();
            item.sessions = aSessions;

            // The single session shares the event's start date and takes the workout's location.
            session.startDate = item.startDate;
            session.location = data.location;

            // The event reaches the detail screen through static fields on App, which are assigned
            // before startActivity; the intent itself carries only the navigation drawer flag.
            Results results = new Results();
            results.addEntry(item);
            App.eventData = results;
            App.eventConfig = item;

            Intent intent = new Intent(this, CalendarDetailActivity2.class);
            intent.putExtra("dk.jaldedex.navigation.drawer", false);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
            logNamedEvent("workout_event_select", item.eventId, item.title);
        }
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The view id check limits this handler to the team spinner. Comparing with selectedIndex
        // skips the reload when the spinner reports the position that is already selected, as can
        // happen after s sets a new adapter and selection.
        if (parent.getId() == R.id.teamSpinner && this.selectedIndex != position) {
            selectedIndex = position;
            Banner team = getSelectedTeam();
            workoutAdapter.reload(team);
            updateFavoriteIcon(team);

            // Logs the position together with the label at the same index in teams.
            logItemEventWithFallback("my_workouts_select", position, (String) this.getTeamNames().get(position));
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int action = item.getItemId();
        if (action == R.id.favorite_menu_item) {
            // The confirm dialog names the current team by replacing [TEAM] in the string
            // resource. Both listeners receive this activity, so the yes path can start
            // SetFavoriteTeamTask on it.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);

            String message = this.getString(R.string.set_team_alert_text);
            Banner team = this.getSelectedTeam();
            message = message.replace("[TEAM]", team.labelA);
            alertDialogBuilder.setMessage(message)
                    .setPositiveButton(this.getString(R.string.alert_yes), new SetTeamConfirmListener(this))
                    .setNegativeButton(this.getString(R.string.alert_no), new SetTeamCancelListener(this));

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Checked on every resume, independently of the check in onCreate.
        if (!this.isNetworkAvailable()) {
            this.showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert_text, "app_no_network_alert");
        }
    }

    @Override
    public final m0.b_2 q(int arg3) {
        if (this.teams.size() == 0) {
            this.showProgress(this.getString(R.string.loading_workouts));
        }
        EventListLoader loader = new EventListLoader(this, 1);
        loader.errorCount = 0;
        loader.p.getPackageManager();
        loader.activity = this;
        return loader;
    }

    @Override
    public final void s(m0.b_2 arg1, Object dataObject) {
        List list = (List)dataObject;
        // A null result leaves the current teams and adapter as they are but still falls through
        // to stop the progress and refresh indicators.
        if (list != null) {
            this.teams = list;
            // getSelectedTeam runs before the spinner is rebuilt so that a profile match can set
            // selectedIndex, which is then applied to the new adapter.
            Banner team = this.getSelectedTeam();
            workoutAdapter.reload(team);
            updateFavoriteIcon(team);
            if (this.teamSpinner != null) {
                // A new adapter with the favorite item layout replaces the one from onCreate,
                // because that one holds its own copy of the names list, which was empty.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item_favorite, this.getTeamNames());
                adapter.setDropDownViewResource(R.layout.dropdown_item);
                this.teamSpinner.setAdapter(adapter);
                // With no profile match, selectedIndex stays -1 and the spinner keeps its default
                // first row.
                if (this.selectedIndex >= 0) {
                    this.teamSpinner.setSelection(this.selectedIndex);
                }
            }
        }
        this.dismissProgress(250);
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final void l(m0.b_2 arg1) {
        this.dismissProgress(250);
        SwipeRefreshLayout refreshLayout = this.refreshLayout;
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns early while favoriteMenuItem is still unset. After a successful save, the profile
     * age equals the team's typeA, so the favorite icon shows.
     */
    public final void updateFavoriteIcon(Banner team) {
        if (this.favoriteMenuItem == null) {
            return;
        }
        if(team != null && team.typeA == this.profile2.age) {
            this.favoriteMenuItem.setIcon(R.drawable.icon_favorite);
        } else {
            this.favoriteMenuItem.setIcon(R.drawable.icon_not_favorite);
        }
        // The icon is read back after setIcon, passed to the helper together with the
        // actionBarTint color resource, and then set again.
        Drawable drawable = this.favoriteMenuItem.getIcon();
        if(drawable != null) {
            F.a_2.a_3.g(drawable, B.a_2.b_2.a(this, R.color.actionBarTint));
            this.favoriteMenuItem.setIcon(drawable);
        }
    }

    /**
     * Sends the favorite-team request off the main thread and applies the result in onPostExecute.
     */
    public final class SetFavoriteTeamTask extends AsyncTask<Boolean, Object, Boolean> {
        /**
         * Captured when the task is created, so switching teams while the request runs does not
         * change which team is sent or saved.
         */
        private final Banner selectedTeam = MyWorkoutsActivity.this.getSelectedTeam();

        @Override
        public final Boolean doInBackground(Boolean[] bools) {
            Boolean success;

            try {
                Banner team = selectedTeam;

                // The record key is StringUtils.hash of an @-joined text built from profile2.type,
                // profile2.firstName, a fixed word and the team's typeA, followed by a hash of a
                // fixed constant.
                String secret = String.format("%d", profile2.type);
                secret = String.format("%s@%s@%s@%d%s", secret, profile2.firstName, "Material18", team.typeA, StringUtils.hash("CHANGE_VALUE_KEY_PLACEHOLDER"));
                secret = StringUtils.hash(secret);

                // The URL template comes from ConfigStore, and its bracketed placeholders are
                // replaced in turn. For example, profile type 42 and team typeA 7 put 42 into
                // [recordid] and 7 into [setvalue].
                String urlString = ConfigStore.getValue("ONREG_SET_TEAM_URL");
                urlString = urlString.replace("[onreg_base]", ConfigStore.getValue("ONREG_BASE"));
                urlString = urlString.replace("[onreg_id]", ConfigStore.getValue("ONREG_ID"));
                urlString = urlString.replace("[recordid]", String.format("%d", profile2.type));
                urlString = urlString.replace("[recordkey]", secret);
                urlString = urlString.replace("[setvalue]", String.format("%d", team.typeA));
                Log.d("MyWorkoutsActivity", "Set favorite team: " + team.typeA);

                URL feedUrl = new URL(urlString);
                success = FileStore.requestUrl(feedUrl);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            return success;
        }

        @Override
        public final void onPostExecute(Boolean success) {
            // A null result counts as a failure.
            if (success != null && success) {
                Log.d("MyWorkoutsActivity", "Update favorite team success");
                MyWorkoutsActivity.this.showToast(R.string.set_favorite_success, Toast.LENGTH_LONG);

                Banner team = selectedTeam;

                // The profile's age field holds the favorite team's typeA and its website field
                // the team label. The profile is then serialized, written to the shared
                // preferences under the BL_PROFILE_KEY key, and the icon is refreshed.
                profile2.age = team.typeA;
                profile2.website = team.labelA;
                SharedPreferences prefs = App.getPrefs();
                String prefsKey = ConfigStore.getValue("BL_PROFILE_KEY");
                Log.d("DEBUG", "Save profile: ".concat(prefsKey));
                String profileData = new m4.d_2().f(profile2);
                prefs.edit().putString(prefsKey, profileData).apply();
                MyWorkoutsActivity.this.updateFavoriteIcon(team);
            } else {
                Log.d("MyWorkoutsActivity", "Update favorite team failed");
                MyWorkoutsActivity.this.showToast(R.string.set_favorite_failure, Toast.LENGTH_LONG);
            }
        }
    }
}
