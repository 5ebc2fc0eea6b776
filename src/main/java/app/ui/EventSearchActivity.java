/*
 * Searchable event list that takes its events from the launching intent or from App, shows them in
 * a sticky-header list, and narrows them as the user types or presses search. Every text change
 * and search action runs filterEvents, which reloads the adapter. Tapping an event either opens
 * its web link or stores it in App and starts a result or tabbed screen. lastSearchQuery is shared
 * by filterEvents and the click, cancel and search handlers, so that one query is not logged to
 * analytics more than once.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AnalyticsTracker;
import app.model.Event2;
import app.model.Results;
import app.util.StringUtils;

import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.adapters.EventListAdapter;
import dk.jaldedex.common.data.App;

import fi.helsinkicityrunningday.HCRD.R;

import java.util.ArrayList;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class EventSearchActivity extends NavigationActivity implements AdapterView.OnItemClickListener {

    public StickyListHeadersListView eventList;
    public EventListAdapter eventAdapter;
    public EditText searchField;

    /**
     * The full, unfiltered event set. filterEvents reads its entries on every call, so it must be
     * set before the first filter at the end of onCreate.
     */
    public Results events;
    /**
     * Read from the intent in onCreate. A value of 1 makes a tap open the event's defaultUrl; any
     * other value opens the event inside the app.
     */
    public int listType;

    /**
     * Holds either the last query logged as an empty search (lower-cased) or the last query logged
     * as a search. Null means nothing has been logged yet, which lets the handlers log again.
     */
    public String lastSearchQuery;

    /**
     * Rebuilds the visible list for a query and hands it to the adapter; an empty query shows
     * every entry.
     */
    public final void filterEvents(String searchQuery, boolean isSearchButtonPress) {
        ArrayList<Event2> filteredEvents = new ArrayList<>();
        if (searchQuery.length() > 0) {

            // Only an explicit search hides the keyboard and drops focus. The touch listener in
            // onCreate makes the field focusable again.
            if (isSearchButtonPress) {
                final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
                searchField.setFocusable(false);
            }

            // Matching ignores case. A title matches if it starts with the query, or if it
            // contains the query right after a space. So "run" finds "Run 10k" and "City Run" but
            // not "Rerun".
            searchQuery = searchQuery.toLowerCase(Locale.getDefault());
            String searchWord = StringUtils.concat(" ", searchQuery);

            for (Event2 event : (ArrayList<Event2>) this.events.entries) {
                String eventTitle = event.title.toLowerCase(Locale.getDefault());
                if (eventTitle.startsWith(searchQuery) || eventTitle.contains(searchWord)) {
                    filteredEvents.add(event);
                }
            }

            // A no-result query is logged only when it is not a longer form of the last logged
            // one. With "zz" already logged, typing "zzz" logs nothing, but going back to "z" with
            // no matches logs "z".
            if (filteredEvents.size() == 0) {
                if (StringUtils.isEmpty(lastSearchQuery)
                    || !searchQuery.startsWith(lastSearchQuery)) {
                    AnalyticsTracker.logSearch("empty_event_search", searchQuery);
                    lastSearchQuery = searchQuery;
                }
            } else {
                // Any hit clears the memory, so a later empty result is logged again.
                lastSearchQuery = null;
            }

        } else {
            // Passes the shared entries list itself rather than a filtered copy.
            filteredEvents = this.events.entries;
            lastSearchQuery = null;
        }
        this.eventAdapter.reload(filteredEvents);
    }

    /**
     * Logs the typed text as a search if it has not been logged yet, then leaves the screen
     * through the normal back handling.
     */
    public void onCancelButtonClick(View v) {
        String searchString = searchField.getText().toString();

        if (!StringUtils.isEmpty(searchString)
            && StringUtils.isEmpty(lastSearchQuery)) {
            AnalyticsTracker.logSearch("event_search", searchString);
        }
        lastSearchQuery = null;
        onBackPressed();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated first because the findViewById calls below depend on it.
        this.setupToolbarLayout(R.layout.event_search_activity);

        this.setTitleIfEmpty(R.string.event_search_activity_title);

        try {

            final Intent intent = getIntent();
            // Intent extras choose the list and its tap behaviour. With no parcelled list the
            // global event data is used. Any failure here is only printed, and events keeps
            // whatever value it had.
            listType = intent.getIntExtra("dk.jaldedex.event_list_type", 0);
            events = ((Results) (intent.getParcelableExtra("dk.jaldedex.event_list")));

            if (events == null) {
                this.events = App.getEventData();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }

        eventList = (StickyListHeadersListView) this.findViewById(R.id.list);
        eventList.setEmptyView(this.findViewById(R.id.empty));
        eventList.setImportantForAutofill(8);

        // The adapter starts empty and is filled by the filterEvents call at the end of onCreate.
        eventAdapter = new EventListAdapter(this, new ArrayList<Event2>(), false);
        eventList.setAdapter(eventAdapter);
        eventList.setOnItemClickListener(this);

        searchField = (EditText) findViewById(R.id.searchbox);
        searchField.setHint(R.string.event_search_box_search_title);

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // Consumes only the keyboard's search action and filters with the keyboard hidden.
                // Other actions return false so their default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    String searchQuery = view.getText().toString();
                    filterEvents(searchQuery, true);

                    return true;
                }
                return false;
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {

            @Override
            public final void afterTextChanged(Editable s) {
                String searchQuery = s.toString();
                filterEvents(searchQuery, false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        searchField.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Re-enables touch focus after a search or an item tap made the field
                // non-focusable. Returning false lets the touch still reach the field.
                searchField.setFocusableInTouchMode(true);
                return false;
            }
        });

        this.filterEvents("", false);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // position indexes the adapter's current list, which may be filtered.
        final Event2 selectedEvent = (Event2) eventAdapter.getItem(position);

        // The passed event should be valid.
        if (selectedEvent != null) {

            // Hold the host event. Always reset.
            final Results results = new Results();
            results.addEntry(selectedEvent);

            // Type 1 lists only open the event's link in an external viewer, and they do nothing
            // when the event has no link.
            if (listType == 1) {
                if (selectedEvent.defaultUrl != null) {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(selectedEvent.defaultUrl)));
                    overridePendingTransition(R.anim.modal_slide_in_up, R.anim.modal_push_down);
                }
            } else {

                // Publishes, through App, a fresh Results holding just this event, plus the event
                // itself, for the next screen to read.
                App.eventData = results;
                App.eventConfig = selectedEvent;

                Intent intent;

                // The tabbed screen is used only when the resource flag is on and the organizer
                // has at least one row. Both targets are told not to show the drawer.
                if (getResources().getBoolean(R.bool.default_tabs_navigation_enabled)
                    && selectedEvent.organizer != null && selectedEvent.organizer.rows.size() > 0) {
                    intent = new Intent(this, MenuBarActivity.class);
                    intent.putExtra(Intent.EXTRA_TITLE, selectedEvent.title);
                    intent.putExtra("dk.jaldedex.navigation.drawer", false);
                } else {
                    intent = new Intent(this, ResultActivity.class);
                    intent.putExtra("dk.jaldedex.navigation.drawer", false);
                }

                this.startActivity(intent);
                overridePendingTransition(R.anim.modal_slide_in_up, R.anim.modal_push_down);
            }

            // Hides the keyboard whichever branch ran above.
            final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.searchField.getWindowToken(), 0);
            searchField.setFocusable(false);

            String searchString = searchField.getText().toString();

            // A query not yet logged is logged and remembered here, so the cancel and search
            // handlers will not log it again.
            if (!StringUtils.isEmpty(searchString)
                && StringUtils.isEmpty(lastSearchQuery)) {
                AnalyticsTracker.logSearch("event_search", searchString);
                lastSearchQuery = searchString;
            }

            // The item id is built from eventId; for example, event 42 gives
            // "events_search_item_42".
            AnalyticsTracker.logSelectItem("events_search_item",
                String.format("events_search_item_%d",selectedEvent.eventId),
                selectedEvent.title);

        } else {
            // A null adapter item shows an error alert instead of navigating.
            showAlert(R.string.app_unknown_error_alert_title, R.string.app_unknown_error_alert_message,
                    "app_unknown_error_alert");
        }
    }

    /**
     * Filters first, because filterEvents sets or clears lastSearchQuery. The query is then logged
     * only if that left lastSearchQuery empty. That happens only when there were matches, so a
     * no-result query is never logged a second time as a plain search.
     */
    public void onSearchButtonClick(View v) {
        String searchString = searchField.getText().toString();

        this.filterEvents(searchString, true);

        if (!StringUtils.isEmpty(searchString)
            && StringUtils.isEmpty(lastSearchQuery)) {
            AnalyticsTracker.logSearch("event_search", searchString);
            lastSearchQuery = searchString;
        }
    }
}
