/*
 * Searches an event's participants by name, club or bib and lists the matches; tapping a row opens
 * that participant's details. search() decides for each query whether to filter the cached
 * allParticipants locally or to start a server search through LoaderProvider. The loader callbacks
 * in this class build the request URL (onCreateLoader) and then sort and filter the reply
 * (onLoadFinished). lastQuery and allParticipants form a shared cache: lastQuery is set from the
 * search field only when a server load is created, and it is cleared together with
 * allParticipants, so a longer query typed on top of it can be answered from the cache.
 * App.eventConfig must be set before onCreate, or the activity finishes at once.
 */
package dk.jaldedex.common.activities;

import app.util.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.model.Event2;
import app.model.Participant;
import app.model.ParticipantSearchTask;
import app.model.Settings;
import app.ui.BaseActivity;
import app.ui.NavigationActivity;
import app.util.AnalyticsTracker;

import dk.jaldedex.common.R;
import dk.jaldedex.common.adapters.SearchParticipantListAdapter;
import dk.jaldedex.common.data.App;

import loading.LoaderProvider;
import loader.Loader;
import app.util.IntentFactory;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Displays results from the search.
 */
public class SearchParticipantActivity extends NavigationActivity implements LoaderProvider.LoaderCallbacks, AdapterView.OnItemClickListener {

    public static final int DEFAULT_MODE = 0;

    // State
    public Event2 eventData;
    /**
     * Query whose server results are cached in allParticipants; it is empty when no cache is held.
     */
    public String lastQuery = "";
    /**
     * Server results for lastQuery, sorted by full name in onLoadFinished; it is a raw list that
     * holds Participant objects.
     */
    public ArrayList allParticipants = new ArrayList<>();

    // UI
    public StickyListHeadersListView listView;
    public SearchParticipantListAdapter adapter;
    public EditText searchField;

    /**
     * Keeps participants whose full name, club or bib contains the query, ignoring case. The
     * fields are checked in that order, each participant is added at most once, and input order is
     * kept. An empty query keeps everyone. Example: "aal" keeps a participant of club "Aalborg"
     * even when no name matches.
     */
    public final ArrayList filterParticipants(String query, ArrayList<Participant> participants) {
        ArrayList filtered = new ArrayList<>();
        for (Participant p : participants) {
            if (p.getFullName().toLowerCase().contains(query.toLowerCase())) {
                filtered.add(p);
            } else {
                // A participant with an empty club is matched as "-", so the query "-" finds
                // everyone without a club.
                String club = (p.club.length() > 0) ? p.club : "-";
                if (club.toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(p);
                } else if (p.getBib().toLowerCase().contains(query.toLowerCase())) {
                    filtered.add(p);
                }
            }
        }
        return filtered;
    }
    
    /**
     * Runs on the Looper of the thread that builds the activity, so onLoadFinished can post
     * message 11 to show the result-limit alert there; other message codes are left unhandled.
     */
    public final Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public final boolean handleMessage(Message message) {
        switch (message.what) {
            case 11:
                showAlert(R.string.bix_search_limit_reached_title, R.string.bix_search_limit_reached_message, "results_search_full_alert");
                return true;
            default:
                return false;
            }
        }
    });
    
    /**
     * The search button and the keyboard action call this with userInitiated true; the text
     * watcher calls it with false (three or more characters, sale open). Example with a limit of
     * 50: "ann" with an empty cache goes to the server; "anna" with 12 cached hits is filtered
     * locally; "bob" clears the cache and goes back to the server. If "ann" had returned 50 hits,
     * "anna" also goes to the server, because that list may be cut off.
     */
    public final void search(String query, Boolean userInitiated) {
        boolean isNumeric = query.matches("^[0-9]*$");

        if (query.length() >= 1) {
            // Hiding the keyboard and making the field unfocusable ends editing; the touch
            // listener in onCreate makes the field focusable again.
            if (userInitiated) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
                searchField.setFocusable(false);
            }
            
            // Don't repeat searches
            if (query.equalsIgnoreCase(lastQuery))
                return;
            
            // If this is a new query without the old as a base, clear existing data
            if (!query.startsWith(lastQuery)) {
                lastQuery = "";
                allParticipants = new ArrayList<>();
            }
            
            // Numeric queries, and queries without a complete local result set, go to the server
            if (isNumeric || allParticipants.size() == 0 || allParticipants.size() >= eventData.settings.priority) {
                // settings.priority is also the records limit sent in the URL, so a cache of that
                // size may be incomplete. The intent extras are passed on to loader id 0.
                LoaderProvider.get(this).start(0, getIntent().getExtras(), this);
            } else {
                // On the local path lastQuery is not updated, so the cache stays keyed to the
                // query that was last sent to the server.
                adapter.reload(filterParticipants(query, allParticipants), eventData);
            }
        } else{

            // Only an empty query reaches this branch.
            showToast(R.string.search_query_tooshort, 0);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
        // Clears the list when the loader is reset, as the text watcher does when the query drops
        // below three characters; the adapter is null if onCreate finished early.
        if (adapter != null) adapter.reload(null, null);
    }

    public void onCancelButtonClick(View button) {
        onBackPressed();
    }

    /**
     * Called when the activity is created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Must come before any content view is set, so it precedes super.onCreate and
        // setupToolbarLayout.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        setupToolbarLayout(R.layout.home_list);
        setTitleIfEmpty(R.string.home_default_title_search_bib);

        eventData = App.eventConfig;
        // Without event data no search URL can be built, so the activity closes and skips all view
        // setup.
        if (eventData == null) {
            finish();
            return;
        }

        listView = (StickyListHeadersListView) findViewById(R.id.list);
        listView.setEmptyView(findViewById(R.id.empty));
        // Keeps the list and its rows out of autofill.
        listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

        adapter = (SearchParticipantListAdapter) IntentFactory.create(SearchParticipantListAdapter.class, new Object[]{this});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

      
        searchField = (EditText) findViewById(R.id.search);
        searchField.addTextChangedListener(new TextWatcher() {
             @Override
             public void afterTextChanged(Editable arg0) {
     
             }

             @Override
             public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

             @Override
             public void onTextChanged(CharSequence s, int start, int before, int count) {
				 // Live search runs only while eventData.isSaleOpen(); otherwise the user must use
				 // the button or the keyboard action.
				 if (eventData.isSaleOpen()) {
					 if (s.length() >= 3) {
						search(s.toString(), false);
					} else {
						// Below three characters the cache, the list and the loader are cleared,
						// so the next search starts fresh from the server.
						lastQuery = "";
						allParticipants = new ArrayList<>();
						adapter.reload(allParticipants, eventData);
						LoaderProvider.get(SearchParticipantActivity.this).reset();
					}
				}
             }
         });
        
         searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
             @Override
             public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                 switch (actionId) {
                     case EditorInfo.IME_ACTION_SEARCH:
                         search(v.getText().toString(), true);
                         return true;
                     default:
                         return false;
                 }
             }});

         searchField.setOnTouchListener(new View.OnTouchListener() {
             @Override
             public boolean onTouch(View v, MotionEvent event) {
                 searchField.setFocusableInTouchMode(true);
                 // Returning false passes the touch on to normal handling, so the field can take
                 // focus once it is focusable again.
                 return false;
             }
         });

         searchField.requestFocus();
    }

    

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Participant bib;

        // Positions map directly to adapter items.
        bib = (Participant)adapter.getItem(position);

        // Open bib details
        Intent detailsIntent = new Intent(getApplicationContext(), ParticipantActivity.class);
        detailsIntent.putExtra("dk.jaldedex.extra_participant_data", bib);
        detailsIntent.putExtra("dk.jaldedex.navigation.drawer", false);
        // The "event_map" extra is set in only one of two modes. Full map mode needs saleFlag
        // above zero and a ticketPlan; small mode copies featured. With neither resource flag set,
        // the extra is absent.
        if (getResources().getBoolean(R.bool.bix_event_map_mode_enabled)) {
            detailsIntent.putExtra("dk.jaldedex.event_map", eventData.saleFlag > 0 && eventData.ticketPlan != null);
        } else if (getResources().getBoolean(R.bool.bix_event_map_small_mode_enabled)) {
            detailsIntent.putExtra("dk.jaldedex.event_map", eventData.featured);
        }

        startActivity(detailsIntent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        BaseActivity.logNamedEvent("results_search_item", position, "participant");
    }

    

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
      
    	switch (item.getItemId()) {

	        // Back
	        case android.R.id.home:
	            // Closes with the reverse of the slide used when opening details.
	            finish();

	            // Back transition
	            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	            return true;
	
	        default:
	            return super.onOptionsItemSelected(item);
		}
	}

    public void onSearchButtonClick(View button) {
        search(searchField.getText().toString(), true);
    }

    @Override
    public final Loader onCreateLoader(int id) {
        // The untrimmed field text becomes the cache key, whatever query search() was given;
        // onLoadFinished filters with its trimmed form.
        lastQuery = (searchField != null) ? searchField.getText().toString() : "";
        
        ParticipantSearchTask participantSearchTask;
        // Progress is shown only when sale is not open, which is when the live text watcher does
        // nothing.
        Boolean hasRevamp = !eventData.isSaleOpen();

        participantSearchTask = new ParticipantSearchTask(this);
        participantSearchTask.activity = this;
        participantSearchTask.store = eventData;
        participantSearchTask.showProgress = hasRevamp;
        participantSearchTask.context.getPackageManager();

        String query = lastQuery.trim();
        try {
            // An empty trimmed query also matches this pattern and is sent as an empty bib search.
            if (!query.matches("^[0-9]*$")) {
                // Search by bib, name or club, with wildcards as configured for the event
                String encoded = eventData.isActiveOn("")
                        ? URLEncoder.encode(eventData.settings.showTimes ? "%%" + query + "%%" : query.concat("%%"), "UTF-8")
                        : URLEncoder.encode(eventData.settings.showNotes ? "%%" + query + "%%" : query.concat("%%"), "UTF-8");
                // isActiveOn("") picks whether settings.showTimes or settings.showNotes decides
                // between wrapping the query in "%%" or only appending it. Example: "ann" with the
                // suffix becomes "ann%%", which URL encoding sends as "ann%25%25".
                participantSearchTask.url = String.format("%s&eventid=%d&method=search&records=%d&search_bibnameclub=%s",
                        Settings.buildBaseUrl(), eventData.eventId, eventData.settings.priority, encoded);
            } else {
                // Digit-only queries go to the bib-only search without wildcards.
                String encoded = URLEncoder.encode(query, "UTF-8");
                participantSearchTask.url = String.format("%s&eventid=%d&method=search&records=%d&search_bib=%s",
                        Settings.buildBaseUrl(), eventData.eventId, eventData.settings.priority, encoded);
            }
        } catch (Exception e) {
            // On failure the exception is only printed; the task is still returned, and this block
            // assigns no url.
            e.printStackTrace();
        }

        return participantSearchTask;
    }

	@Override
	public final void onLoadFinished(Loader loader, Object result) {
		// The result is taken to be a List of Participant.
		List<Participant> bibs = (List<Participant>) result;

		// Insertion sort of bibs by full name
		allParticipants = new ArrayList<>();
		for (Participant n : bibs) {
			boolean found = false;
			for (int i = 0; i < allParticipants.size(); i++) {
				Participant a = (Participant) allParticipants.get(i);
				// Only a strictly smaller name is inserted in front, so equal names keep server
				// order. Example: C, A, B gives [C], then [A, C], then [A, B, C].
				if (n.getFullName().compareToIgnoreCase(a.getFullName()) < 0) {
					allParticipants.add(i, n);
					found = true;
					break;
				}
			}
			if (!found) {
				allParticipants.add(n);
			}
		}

		// Filtering with the trimmed lastQuery drops server hits that contain the text in none of
		// name, club or bib.
		adapter.reload(filterParticipants(lastQuery.trim(), allParticipants), eventData);

		// Warn the user if the search has reached the result limit
		if (!eventData.isSaleOpen() && bibs.size() >= eventData.settings.priority) {
			// A reply of settings.priority hits or more means more may exist; the alert is posted
			// through messageHandler and only when sale is not open.
			messageHandler.sendEmptyMessage(11);
		}

		// Track non-empty searches
		if (!StringUtils.isEmpty(lastQuery)) {
			// Logging needs both a non-empty lastQuery and AnalyticsTracker.isEnabled(32).
			if (AnalyticsTracker.isEnabled(32))
				AnalyticsTracker.logSearch("participant", lastQuery);
		}
	}
}
