/*
 * Shows one page of race results as a list with optional filter spinners, a pull-to-refresh
 * gesture and a map or tracker button, all chosen by the integer page type passed in the fragment
 * arguments. A filter change or refresh calls reloadResults, which restarts loader 0 and gives it
 * a URL that buildQueryUrl assembles from the current event, distance, category and split indexes.
 * The loader hands its RaceTracker back to onLoadFinished, which stores it in results, refills the
 * list adapter and switches the host activity's progress and auto-refresh state back on. For the
 * page type that reads the favorites file, onLoadFinished may also rewrite that file and reload
 * again once per new settings offset.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Event2;
import app.model.Event3;
import app.model.Participant;
import app.model.RaceTracker;
import app.model.ResultsLoader2;
import app.model.Settings;
import app.model.Stage;
import app.util.AnalyticsTracker;
import app.util.DateUtils;
import app.util.FileStore;
import dk.jaldedex.common.activities.MapsActivityUL;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.activities.TrackerActivity;
import dk.jaldedex.common.adapters.ResultListAdapter;
import dk.jaldedex.common.data.App;
import app.util.IntentFactory;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import dk.jaldedex.common.R;

/**
 * Acts as its own loader callback, spinner listener, list click listener and button listener, so
 * all of these share the index fields below and the host ResultActivity.
 */
public class ResultsFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<RaceTracker>, AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * Read from the fragment arguments in onCreate; it picks the layout branches, the query method
     * and the list adapter's mode.
     */
    public int pageType;
    public int eventIndex = 0;
    public int distanceIndex = 0;
    public int categoryIndex = 0;
    /**
     * Position 0 means no split filter; position n selects session stage n - 1 in both the query
     * and the split spinner labels.
     */
    public int splitIndex = 0;

    /**
     * Sent as the &records value of the query; reloads that scroll to the top reset it to
     * settings.retryLimit.
     */
    public int recordsPerPage = 0;

    /**
     * Assigned in onCreateLoader so that reloadResults can set its url after restarting it.
     */
    public ResultsLoader2 loader;
    public Event2 eventData;
    /**
     * Latest non-null data from onLoadFinished; the map button passes it to the tracker or map
     * screen and checks its size first.
     */
    public RaceTracker results = null;
    public ResultActivity activity;
    /**
     * Built in onActivityCreated, so it stays null for any reload that runs before then.
     */
    public ResultListAdapter adapter;

    public StickyListHeadersListView listView;
    /**
     * Each spinner stays null unless its resource flag enables it, and the selection handlers test
     * for null before rebuilding them.
     */
    public Spinner eventSpinner = null;
    public Spinner distanceSpinner = null;
    public Spinner categorySpinner = null;
    public Spinner splitSpinner = null;
    public Button mapButton = null;
    public View overlayView = null;

    public SwipeRefreshLayout refreshLayout;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Rows for every page type share one layout; the branches below only reveal and wire parts
        // of it.
        View rootView = inflater.inflate(R.layout.fragment_results, container, false);
        listView = rootView.findViewById(R.id.list);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        // Page type 13 reads its rows from the favorites file, so its empty state shows the
        // no-favorites text.
        if (pageType == 13){
            TextView textView = rootView.findViewById(R.id.emptyText);
            textView.setText(activity.getResources().getString(R.string.no_favorites));
        }

        refreshLayout = rootView.findViewById(R.id.refresh);
        if (refreshLayout != null){
            // The list spinner is stopped here only when the activity reports no load in progress;
            // otherwise onLoadFinished or onLoaderReset stops it.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    activity.refreshData(true);
                    if (!activity.isLoading()){
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }

        // The filter zone appears for page type 10 only when the category selector flag is set,
        // even if the other selector flags are on.
        if (pageType == 10 && getResources().getBoolean(R.bool.leaderboard_category_selector)){
            rootView.findViewById(R.id.filter_zone).setVisibility(View.VISIBLE);

            if (getResources().getBoolean(R.bool.leaderboard_event_selector)){
                eventSpinner = rootView.findViewById(R.id.spinner1);
                EventAdapter eventAdapter = new EventAdapter(activity, activity.getEventNames());
                eventAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                eventSpinner.setAdapter(eventAdapter);
                eventSpinner.setOnItemSelectedListener(this);
                // Restores the event chosen through the fragment arguments; onItemSelected ignores
                // the callback this causes because the position equals eventIndex.
                eventSpinner.setSelection(eventIndex);
            }

            if (getResources().getBoolean(R.bool.leaderboard_distance_selector)){
                distanceSpinner = rootView.findViewById(R.id.spinner2);
                // Distance positions line up with eventData.sessions, which buildQueryUrl indexes
                // with distanceIndex.
                ArrayAdapter<String> distanceAdapter = new ArrayAdapter(activity, R.layout.spinner_item, eventData.getSessionNames());
                distanceAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                distanceSpinner.setAdapter(distanceAdapter);
                distanceSpinner.setOnItemSelectedListener(this);
            }

            if (getResources().getBoolean(R.bool.leaderboard_category_selector)){
                categorySpinner = rootView.findViewById(R.id.spinner3);
                // Category rows depend on the current distance, so the adapter is rebuilt whenever
                // distanceIndex or eventIndex changes.
                CategoryAdapter categoryAdapter = new CategoryAdapter(activity, eventData.getSessionDetails(distanceIndex));
                categoryAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                categorySpinner.setAdapter(categoryAdapter);
                categorySpinner.setOnItemSelectedListener(this);
                categorySpinner.setSelection(categoryIndex);
            }

            if (getResources().getBoolean(R.bool.leaderboard_split_selector)){
                splitSpinner = rootView.findViewById(R.id.spinner4);
                // Split labels also come from the current session; SplitAdapter shows a fixed
                // label at position 0 and the session stages after it.
                SplitAdapter splitAdapter = new SplitAdapter(activity, eventData.getSessionTicketNames(distanceIndex));
                splitAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                splitSpinner.setAdapter(splitAdapter);
                splitSpinner.setOnItemSelectedListener(this);
                splitSpinner.setSelection(splitIndex);
            }
        }

        // Page type 13 gets a map button instead of filters, in tracker form or in map form
        // depending on which resource flag is on, with tracker taking precedence.
        if (pageType == 13){

            if (getResources().getBoolean(R.bool.leaderboard_show_tracker)){

                rootView.findViewById(R.id.content_zone).setVisibility(View.VISIBLE);

                if (getResources().getBoolean(R.bool.leaderboard_event_selector)){
                    eventSpinner = rootView.findViewById(R.id.spinner6);
                    EventAdapter eventAdapter = new EventAdapter(activity, activity.getEventNames());
                    eventAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    eventSpinner.setAdapter(eventAdapter);
                    eventSpinner.setOnItemSelectedListener(this);
                    eventSpinner.setSelection(eventIndex);
                }

                // Setting the transformation method to null keeps the button text in the case
                // given by the string resource rather than the button style.
                mapButton = rootView.findViewById(R.id.button1);
                mapButton.setOnClickListener(this);
                mapButton.setTransformationMethod(null);

                // A saleFlag of 0 or less disables the button and swaps in the not-available text;
                // 1 shows the general routes text.
                if (eventData.saleFlag > 0) {
                    mapButton.setEnabled(true);
                    // Above 1, the first-route text is used only when the first session's end date
                    // converts to negative Unix seconds; any other value keeps the general text.
                    if (eventData.saleFlag > 1 && DateUtils.dateToUnixSeconds(eventData.sessions.get(0).endDate) < 0) {
                        mapButton.setText(R.string.show_first_route_on_map);
                    } else {
                        mapButton.setText(R.string.show_routes_on_map);
                    }
                }else{
                    mapButton.setEnabled(false);
                    mapButton.setText(R.string.favorites_not_available);
                }

            } else if (getResources().getBoolean(R.bool.leaderboard_show_map)){

                // Map form: the same event spinner, with a button that always stays enabled;
                // onClick decides what to open.
                if (getResources().getBoolean(R.bool.leaderboard_event_selector)){
                    eventSpinner = rootView.findViewById(R.id.spinner6);
                    EventAdapter eventAdapter = new EventAdapter(activity, activity.getEventNames());
                    eventAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    eventSpinner.setAdapter(eventAdapter);
                    eventSpinner.setOnItemSelectedListener(this);
                    eventSpinner.setSelection(eventIndex);
                }

                // Only stored here; nothing else in this class reads it.
                overlayView = rootView.findViewById(R.id.content_zone);

                mapButton = rootView.findViewById(R.id.button1);
                mapButton.setText(R.string.show_favorite_on_map);
                mapButton.setOnClickListener(this);
                mapButton.setTransformationMethod(null);
            }
        }

        // Page type 14 mirrors page type 10 but builds its category list from the session extras
        // and restores no saved selections.
        if (pageType == 14 && getResources().getBoolean(R.bool.leaderboard_category_selector)){
            rootView.findViewById(R.id.filter_zone).setVisibility(View.VISIBLE);

            if (getResources().getBoolean(R.bool.leaderboard_event_selector)){
                eventSpinner = rootView.findViewById(R.id.spinner1);
                EventAdapter eventAdapter = new EventAdapter(activity, activity.getEventNames());
                eventAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                eventSpinner.setAdapter(eventAdapter);
                eventSpinner.setOnItemSelectedListener(this);
                eventSpinner.setSelection(eventIndex);
            }

            if (getResources().getBoolean(R.bool.leaderboard_distance_selector)){
                distanceSpinner = rootView.findViewById(R.id.spinner2);
                ArrayAdapter<String> distanceAdapter = new ArrayAdapter(activity, R.layout.spinner_item, eventData.getSessionNames());
                distanceAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                distanceSpinner.setAdapter(distanceAdapter);
                distanceSpinner.setOnItemSelectedListener(this);
            }

            if (getResources().getBoolean(R.bool.leaderboard_category_selector)){
                categorySpinner = rootView.findViewById(R.id.spinner3);
                // Uses getSessionExtras here, while onItemSelected rebuilds this spinner from
                // getSessionDetails after a distance or event change.
                CategoryAdapter categoryAdapter = new CategoryAdapter(activity, eventData.getSessionExtras(distanceIndex));
                categoryAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                categorySpinner.setAdapter(categoryAdapter);
                categorySpinner.setOnItemSelectedListener(this);
            }

            if (getResources().getBoolean(R.bool.leaderboard_split_selector)){
                splitSpinner = rootView.findViewById(R.id.spinner4);
                SplitAdapter splitAdapter = new SplitAdapter(activity, eventData.getSessionTicketNames(distanceIndex));
                splitAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                splitSpinner.setAdapter(splitAdapter);
                splitSpinner.setOnItemSelectedListener(this);
            }
        }

        return rootView;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast assumes the host is a ResultActivity; every later callback reaches the activity
        // through this field.
        this.activity = (ResultActivity)getActivity();

        // Any exception here, such as missing arguments or an unset App.eventConfig, falls back to
        // an empty event; fields read before the failure keep their values.
        try{
            Bundle args = getArguments();
            pageType = args.getInt("dk.jaldedex.page", 0);
            eventIndex = args.getInt("dk.jaldedex.event_index", 0);
            eventData = App.eventConfig;
            // The initial page size is the event's retryLimit setting.
            recordsPerPage = eventData.settings.retryLimit;
        }catch (Exception e){
            // The fallback event has default Settings, and recordsPerPage stays 0, so
            // buildQueryUrl falls back to settings.retryLimit for its page size.
            eventData = new Event2(new Settings());
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is created here because listView only exists after onCreateView.
        adapter = new ResultListAdapter(getActivity(), pageType);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Only the page currently visible loads at once; other pages load when setUserVisibleHint
        // reports them visible.
        if (getUserVisibleHint()){
            reloadResults(false, false);
        }
    }

    @Override
    public final void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // isAdded guards against calls before the fragment is attached, when activity and
        // getResources are not usable.
        if (isVisibleToUser && isAdded()){
            activity.refreshData(true);
            if (listView != null){
                listView.setSelection(0);
            }
        }
    }

    /**
     * Returns the full request URL, or an empty string when distanceIndex is past the last session
     * or the favorites file is empty; reloadResults treats an empty URL as still loading.
     */
    public final String buildQueryUrl(){
        Event2 event = this.eventData;
        int pageType = this.pageType;
        Settings settings = event.settings;

        String result = "";
        ArrayList<Event3> sessions = event.sessions;

        int distanceIndex = this.distanceIndex;
        int categoryIndex = this.categoryIndex;
        int splitIndex = this.splitIndex;
        int recordsPerPage = this.recordsPerPage;

        // Example: with three sessions, distanceIndex 3 skips this block and the method returns
        // "".
        if (distanceIndex < sessions.size()){
            Event3 session = sessions.get(distanceIndex);
            String query = String.format("&eventid=%d", event.eventId);

            // The query method is chosen in order: favorites search for page type 13, then a
            // sorted bib search when the session has started and the map is shown, then standings.
            if (pageType == 13){

                // The favorites file holds the comma-joined team ids that onLoadFinished writes,
                // so its contents go straight into search_onregid.
                String regNumbers = FileStore.readFile(App.instance, event.getFavoritesFileName());
                if (regNumbers.length() == 0){
                    return result;
                }

                query += "&method=search&search_onregid=" + regNumbers;

            }else if (DateUtils.dateToUnixSeconds(session.startDate) > 0 && settings.showMap){
                // The session start date must convert to positive Unix seconds and
                // settings.showMap must be true for this full bib search.
                query += "&method=search&search_bib=%25&sortby=e.Pid%20ASC";
            }else{
                // A chosen split switches to standings at that timing point; otherwise the latest
                // overall standings are requested.
                query += splitIndex > 0 ? "&method=timingpointstandings" : "&method=lateststandings";
            }

            ArrayList<Stage> splitTimes = session.stages;

            // Only page types 10 and 14 add distance, category and split filters; 11 and 12 add a
            // fixed sex filter instead.
            if (pageType == 10){
                query += "&distance=" + session.name;
                // categoryIndex 0 means no category filter. The rest of the range first covers
                // event.ageGroups and then the session entries.
                if (categoryIndex > 0){
                    // Example with two age groups: index 1 sends ageGroups[0] as sex, 2 sends
                    // ageGroups[1], and 3 sends session.entries[0].message as category.
                    if (categoryIndex - 1 < event.ageGroups.size()){
                        query += "&sex=" + event.ageGroups.get(categoryIndex - 1);
                    }else if (categoryIndex - event.ageGroups.size() - 1 < session.entries.size()){
                        query += "&category=" + session.entries.get(categoryIndex - event.ageGroups.size() - 1).message;
                    }
                }

                if (splitIndex > 0){
                    // splitIndex n maps to stage n - 1, the same offset SplitAdapter uses for its
                    // labels.
                    query += "&time=" + splitTimes.get(splitIndex - 1).getLabel();
                }
            } else if (pageType == 14){
                // Same decoding as for page type 10, but with event.genderGroups and
                // session.runners, and the second list is sent as nccategory.
                query += "&distance=" + session.name;
                if (categoryIndex > 0){
                    if (categoryIndex - 1 < event.genderGroups.size()){
                        query += "&sex=" + event.genderGroups.get(categoryIndex - 1);
                    }else if (categoryIndex - event.genderGroups.size() - 1 < session.runners.size()){
                        query += "&nccategory=" + session.runners.get(categoryIndex - event.genderGroups.size() - 1).message;
                    }
                }

                if (splitIndex > 0){
                    query += "&time=" + splitTimes.get(splitIndex - 1).getLabel();
                }

                // Page type 14 always adds the ncall flag.
                query += "&ncall=1";
            } else if (pageType == 11){
                query += "&sex=M";
            } else if (pageType == 12){
                query += "&sex=W";
            }

            // A recordsPerPage of 0 falls back to settings.retryLimit.
            int pageSize = recordsPerPage > 0 ? recordsPerPage : settings.retryLimit;

            query += String.format("&records=%d", pageSize);

            // The query built above always starts with &eventid, so it is appended directly to the
            // base URL.
            result = Settings.buildBaseUrl() + query;
        }

        return result;
    }

    /**
     * doProgress clears the list before loading; doScrollToTop resets the page size and may jump
     * back to the first row.
     */
    public final void reloadResults(boolean doProgress, boolean doScrollToTop){
        if (doScrollToTop){
            // Re-Start from the first page
            this.recordsPerPage = this.eventData.settings.retryLimit;

            if (listView != null){

                // Example: retryLimit 50 and last visible row 62 jumps to the top, while last
                // visible row 20 leaves the scroll position alone.
                int ofs = listView.getLastVisiblePosition();
                if (ofs >= this.recordsPerPage){
                    listView.setSelection(0);
                }
            }
        }

        // Restarting loader 0 discards the previous load; onCreateLoader runs during this call and
        // sets the loader field used below.
        LoaderManager.getInstance(this).restartLoader(0, getArguments(), this);
        // The URL is reassigned here from the current indexes after the restart.
        loader.url = buildQueryUrl();

        if (adapter != null){
            if (doProgress){
                // All-null arguments empty the adapter so the list shows its empty view while the
                // new data loads.
                adapter.reload(null, null, null, false, null);
            }
            // An empty list or an empty URL, such as no favorites yet, shows the loading text.
            if (adapter.isEmpty() || loader.url.isEmpty()){
                activity.setEmptyText(getString(R.string.loading_data));
            }
        }else{
            activity.setEmptyText(getString(R.string.loading_data));
        }

        // Progress stays on and auto-refresh stays stopped until onLoadFinished or onLoaderReset
        // reverses both.
        activity.setMenuProgress(true);
        activity.stopAutoRefresh();
    }

    @Override
    public final void onLoaderReset(Loader<RaceTracker> loader) {
        // A reset stops progress and the pull spinner but, unlike onLoadFinished, leaves
        // auto-refresh stopped.
        activity.setMenuProgress(false);
        activity.stopAutoRefresh();
        if (refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.button1){
            // More than 10 loaded entries shows an alert, 1 to 10 opens the map screen, and none
            // or no results yet shows the empty alert.
            if (results != null && results.entries.size() > 0){
                if (results.entries.size() > 10){
                    ((BaseActivity)getActivity()).showAlert(R.string.favorites_too_many_title, R.string.favorites_too_many, "results_max_favorites_tracker_alert");
                }else if (activity.checkPlayServices(true)){
                    // The tracker flag wins over the map flag, matching the button setup in
                    // onCreateView; the loaded results go to the chosen screen as an extra.
                    if (getResources().getBoolean(R.bool.leaderboard_show_tracker)){
                        Intent intent = IntentFactory.create(getActivity().getApplicationContext(), TrackerActivity.class);
                        intent.putExtra("dk.jaldedex.extra_results_data", results);
                        intent.putExtra("dk.jaldedex.navigation.drawer", false);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }else if (getResources().getBoolean(R.bool.leaderboard_show_map)){
                        Intent intent = IntentFactory.create(getActivity().getApplicationContext(), MapsActivityUL.class);
                        intent.putExtra("dk.jaldedex.extra_results_data", results);
                        intent.putExtra("dk.jaldedex.navigation.drawer", false);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                    }
                    AnalyticsTracker.logSelectContent("results_tracker", "results_tracker", "Show on Map");
                }
            }else{
                ((BaseActivity)getActivity()).showAlert(R.string.favorites_empty_title, R.string.favorites_empty, "results_no_favorites_alert");
            }
        }
    }

    /**
     * The string array only sets the item count; each row shows the venue of
     * activity.eventInfo.entries at the same position.
     */
    public final class EventAdapter extends ArrayAdapter<String> {

        public EventAdapter(Context context, String[] strings) {
            super(context, R.layout.spinner_item, strings);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // A recycled TextView is reused; anything else is replaced by a new spinner_item view.
            TextView textView = convertView instanceof TextView ? (TextView)convertView : (TextView)((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item, parent, false);

            textView.setText(activity.eventInfo.entries.get(position).venue);

            return textView;
        }
    }

    /**
     * Row labels come from the group labels first and then the session's runners (page type 14) or
     * entries (other pages), offset by the label count.
     */
    public final class CategoryAdapter extends ArrayAdapter<String> {

        public CategoryAdapter(Context contect, ArrayList<String> strings) {
            super(contect, R.layout.spinner_item, strings);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = convertView instanceof TextView ? (TextView)convertView : (TextView)((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item, parent, false);
            if (pageType == 14){
                // The labels are fetched with true here and with false in onItemSelected's
                // logging; the category query in buildQueryUrl uses its own group lists.
                ArrayList<String> filter = eventData.getGenderGroupLabels(true);
                if (position < filter.size()){
                    textView.setText(filter.get(position));
                }else{
                    // Example: three labels put position 3 at runners[0] and position 4 at
                    // runners[1].
                    int itemIndex = position - filter.size();
                    textView.setText(eventData.sessions.get(distanceIndex).runners.get(itemIndex).message);
                }
            }else{
                ArrayList<String> filter = eventData.getAgeGroupLabels(true);
                if (position < filter.size()){
                    textView.setText(filter.get(position));
                }else{
                    int itemIndex = position - filter.size();
                    textView.setText(eventData.sessions.get(distanceIndex).entries.get(itemIndex).message);
                }
            }

            return textView;
        }
    }

    /**
     * Position 0 is the no-split choice; the string list passed in only sets the item count.
     */
    public final class SplitAdapter extends ArrayAdapter<String> {

        public SplitAdapter(Context context, ArrayList<String> strings) {
            super(context, R.layout.spinner_item, strings);
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = convertView instanceof TextView ? (TextView)convertView : (TextView)((LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinner_item, parent, false);

            if (position == 0){
                textView.setText(App.getStringResource(R.string.results_view));
            }else{
                Event3 session = eventData.sessions.get(distanceIndex);
                // Position n shows stage n - 1, the same offset buildQueryUrl uses for the &time
                // value.
                textView.setText(session.stages.get(position - 1).label);
            }

            return textView;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Rows whose view type is 0 do nothing on click; other rows are cast to Participant and
        // opened.
        int type = adapter.getItemViewType(position);
        if (type != 0){
            // Auto-refresh is stopped before leaving the list so it does not run behind the
            // participant screen.
            activity.stopAutoRefresh();

            Participant item = (Participant) adapter.getItem(position);

            Intent intent = IntentFactory.create(getActivity().getApplicationContext(), ParticipantActivity.class);
            intent.putExtra("dk.jaldedex.extra_participant_data", item);
            intent.putExtra("dk.jaldedex.navigation.drawer", false);

            // The map extra follows the same tracker-over-map order as the button: in tracker form
            // it needs a positive saleFlag and a non-null ticketPlan.
            if (getResources().getBoolean(R.bool.leaderboard_show_tracker)){
                intent.putExtra("dk.jaldedex.event_map", (eventData.saleFlag > 0 && eventData.ticketPlan != null));
            } else if (getResources().getBoolean(R.bool.leaderboard_show_map)){
                intent.putExtra("dk.jaldedex.event_map", eventData.featured);
            }

            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            // The logged action name depends on page type, with a default for 11, 12 and any other
            // value.
            String logAction = "results_item_unknown";
            if (pageType == 13){
                logAction = "results_item_favorites";
            }else if (pageType == 10){
                logAction = "results_item_leaderboard";
            }else if (pageType == 14){
                logAction = "results_item_national";
            }
            ((BaseActivity)getActivity()).logNamedEvent(logAction, position, "participant");
        }
    }


    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each branch fires only when its resource flag is on and the event came from its spinner;
        // spinner6 needs no flag because only page type 13 sets it up.
        if(getResources().getBoolean(R.bool.leaderboard_event_selector) && parent.getId() == R.id.spinner1){
            // Every branch compares against the stored index, so callbacks that repeat the current
            // selection cause no reload or logging.
            if(eventIndex != position){
                eventIndex = position;

                // Dependent indexes are reset to 0 before new adapters are set, so the selection
                // callback that a new adapter brings at position 0 matches and is ignored.
                if (categorySpinner != null){
                    categoryIndex = 0;
                    CategoryAdapter categoryAdapter = new CategoryAdapter(activity, eventData.getSessionDetails(distanceIndex));
                    categoryAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    categorySpinner.setAdapter(categoryAdapter);
                }

                if (splitSpinner != null){
                    splitIndex = 0;
                    SplitAdapter splitAdapter = new SplitAdapter(activity, eventData.getSessionTicketNames(distanceIndex));
                    splitAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    splitSpinner.setAdapter(splitAdapter);
                }

                // An event change rebuilds the dependent spinners but does not call reloadResults
                // here; it hands the new event to the activity instead.
                activity.selectEvent(eventIndex);

                ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_event", position, activity.eventInfo.entries.get(position).venue);
            }
        } else if (getResources().getBoolean(R.bool.leaderboard_distance_selector) && parent.getId() == R.id.spinner2) {
            if(distanceIndex != position){
                // A distance change invalidates both category and split positions, which refer to
                // the old session's lists.
                distanceIndex = position;

                if (categorySpinner != null){
                    categoryIndex = 0;
                    CategoryAdapter categoryAdapter = new CategoryAdapter(activity, eventData.getSessionDetails(distanceIndex));
                    categoryAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    categorySpinner.setAdapter(categoryAdapter);
                }

                if (splitSpinner != null){
                    splitIndex = 0;
                    SplitAdapter splitAdapter = new SplitAdapter(activity, eventData.getSessionTicketNames(distanceIndex));
                    splitAdapter.setDropDownViewResource(R.layout.spinner_item_dropdown);
                    splitSpinner.setAdapter(splitAdapter);
                }

                ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_distance", position, eventData.getSessionNames().get(position));

                // Clears the list and restarts from the first page with the new distance.
                reloadResults(true, true);
            }
        } else if ((getResources().getBoolean(R.bool.leaderboard_category_selector) && parent.getId() == R.id.spinner3)) {
            if(categoryIndex != position){
                categoryIndex = position;
                // The reload is started before logging; logging only reads eventData and does not
                // touch the query state.
                reloadResults(true, true);

                if (pageType == 14){
                    // Labels are taken with false here, so the logged name uses the same offset
                    // split as CategoryAdapter but a different label list.
                    ArrayList<String> filter = eventData.getGenderGroupLabels(false);
                    if (position < filter.size()){
                        ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_nccategory", categoryIndex, filter.get(position));
                    }else{
                        int itemIndex = position - filter.size();
                        Event3 session = eventData.sessions.get(distanceIndex);
                        ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_nccategory", categoryIndex, session.runners.get(itemIndex).message);
                    }
                }else{
                    ArrayList<String> filter = eventData.getAgeGroupLabels(false);
                    if (position < filter.size()){
                        ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_category", categoryIndex, filter.get(position));
                    }else{
                        int itemIndex = position - filter.size();
                        Event3 session = eventData.sessions.get(distanceIndex);
                        ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_category", categoryIndex, session.entries.get(itemIndex).message);
                    }
                }
            }
        } else if ((getResources().getBoolean(R.bool.leaderboard_split_selector) && parent.getId() == R.id.spinner4)) {
            // Split changes reload from the first page; position 0 logs the no-split label and
            // others log stage position - 1.
            if(splitIndex != position){
                splitIndex = position;
                reloadResults(true, true);
                if (position == 0){
                    ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_split", position, App.getStringResource(R.string.results_view));
                }else{
                    Event3 session = eventData.sessions.get(distanceIndex);
                    ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_split", position, session.stages.get(position - 1).label);
                }
            }
        } else if(parent.getId() == R.id.spinner6){
            if(eventIndex != position){
                eventIndex = position;
                activity.selectEvent(eventIndex);
                ((BaseActivity)getActivity()).logItemEventWithFallback("results_filter_event", position, activity.eventInfo.entries.get(position).venue);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public final Loader<RaceTracker> onCreateLoader(int id, Bundle args) {
        // Built with the URL from the current indexes; reloadResults assigns the URL again right
        // after restartLoader returns.
        loader = new ResultsLoader2(activity, pageType, buildQueryUrl(), eventData);
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader<RaceTracker> loader, RaceTracker data) {
        // Null data skips the list update but still ends progress and restarts auto-refresh below.
        if (data != null){
            // Update results data
            results = data;

            Event3 session = null;

            boolean shouldLoadMore = false;

            // Paging is judged only when distanceIndex names a real session; otherwise
            // shouldLoadMore stays false and session stays null.
            if (distanceIndex < eventData.sessions.size()){
                session = eventData.sessions.get(distanceIndex);

                // An active distance uses settings.batchSize as its cap, the rest use settings.pageCount.
                int itemLimit = eventData.isActiveOn(session.name) ? eventData.settings.batchSize : eventData.settings.pageCount;

                // More can be loaded when the page came back full and the page size is still below
                // the cap. Example: recordsPerPage 50, 50 entries, cap 200 gives true; 40 entries
                // gives false.
                shouldLoadMore = results.entries.size() >= recordsPerPage && recordsPerPage < itemLimit;
            }

            if (adapter != null){
                // The split label makes the adapter show times at that stage; otherwise page type
                // 10 may pass a winner row.
                if (splitIndex > 0 && session != null){
                    adapter.reload(results.entries, eventData, session.stages.get(splitIndex - 1).label, shouldLoadMore, null);
                }else if (pageType == 10){
                    Participant winner = null;
                    // The first entry counts as winner only when its elapsed time is positive.
                    if (data.entries.size() > 0 && data.entries.get(0).result.getElapsedTime() > 0){
                        winner = data.entries.get(0);
                    }
                    adapter.reload(results.entries, eventData, null, shouldLoadMore, winner);
                }else{
                    adapter.reload(results.entries, eventData, null, shouldLoadMore, null);
                }
            }

            // This block runs only for page type 13 when eventId equals settings.minAge.
            if (pageType == 13 && eventData.eventId == eventData.settings.minAge){

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                // The stored key records the last settings.offset handled, so this block runs once
                // per increase in offset.
                int cacheKey = prefs.getInt("dk.jaldedex.results_cache_key", 0);
                if (eventData.settings.offset > cacheKey){

                    List<String> subscribeList = new LinkedList<>();
                    // The list always starts with an empty string and then gains one channel per
                    // enabled preference.
                    subscribeList.add("");

                    if (prefs.getBoolean("pref_push_alerts", false)){
                        subscribeList.add("ch_alerts");
                    }

                    if (prefs.getBoolean("pref_push_info", false)){
                        subscribeList.add("ch_info");
                    }

                    if (prefs.getBoolean("pref_push_favorites", false)){
                        subscribeList.add("ch_favorites");
                    }

                    if (prefs.getBoolean("pref_beacons_enabled", false)){
                        subscribeList.add("ch_beacons");
                    }

                    // Example: offset 1999 gives 1999 % 1000 = 999, so no participant ids are
                    // collected and the favorites file is written empty.
                    boolean shouldSubscribeParticipants = (eventData.settings.offset % 1000 != 999);

                    String ids = "";
                    if (shouldSubscribeParticipants){
                        // Team ids are joined with commas, for example 12,34; each participant
                        // also adds a channel built from the event id and bib.
                        for (Participant p : results.entries){
                            if (ids.length() == 0){
                                ids = String.valueOf(p.teamId);
                            }else{
                                ids += "," + String.valueOf(p.teamId);
                            }

                            subscribeList.add(String.format("ch_%d_%s", eventData.eventId, p.getBib()));
                        }
                    }

                    // Save ids
                    FileStore.writeString(activity, ids, eventData.getFavoritesFileName());

                    // The new key is committed before reloading, so the onLoadFinished that
                    // follows the reload sees offset not greater than the key and does not repeat
                    // this block.
                    SharedPreferences.Editor e = prefs.edit();
                    e.putInt("dk.jaldedex.results_cache_key", eventData.settings.offset);
                    e.commit();

                    // Reloads with the rewritten favorites file; an empty file makes buildQueryUrl
                    // return an empty URL.
                    reloadResults(true, true);
                }
            }
        }

        // Runs for null data too, ending the progress state that reloadResults started and
        // resuming auto-refresh.
        activity.setMenuProgress(false);
        activity.startAutoRefresh();

        if (refreshLayout != null){
            refreshLayout.setRefreshing(false);
        }
    }
}
