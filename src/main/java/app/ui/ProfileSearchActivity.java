/*
 * Searches an event's participants by name, club or bib and asks the user to confirm one as a
 * profile. Text changes and search actions go through searchProfiles, which either filters the
 * already loaded list locally or starts a load through l0.a_2, for which this activity supplies q,
 * s and l. q builds the request URL from the current text and records it in lastQuery; s sorts the
 * returned participants into loadedProfiles and shows those matching lastQuery. onItemClick stores
 * the chosen participant as pendingSelection and opens a dialog whose ProfileSelectListener and
 * ProfileSelectCancelListener act on it. A positive ARGS_ENTRY_ID pre-fills the field and, once
 * results arrive, selects the first match automatically.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import app.model.Event2;
import app.model.ListHolder;
import app.model.ListLoadTask;
import app.model.Participant;
import app.model.UserProfile;
import app.util.AnalyticsTracker;
import app.util.ConfigStore;

import dk.jaldedex.common.adapters.SearchProfileListAdapter;
import dk.jaldedex.common.data.App;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import app.util.IntentFactory;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import app.util.StringUtils;
import dk.jaldedex.common.R;

public final class ProfileSearchActivity extends NavigationActivity implements l0.a_2.a_3, AdapterView.OnItemClickListener {

	public static final String ARGS_EVENT_ID = "dk.jaldedex.event_id";
	public static final String ARGS_ENTRY_ID = "dk.jaldedex.entry_id";
	public static final String ARGS_EVENT_TIME = "dk.jaldedex.event_time";

	public Event2 eventInfo;
	public int eventId;
	/**
	 * Entry id from the intent; positive means pre-fill and auto-select, reset to 0 once used.
	 */
	public int pendingEntryId;
	public UserProfile pendingSelection;

	public SearchProfileListAdapter profileAdapter;
	public EditText searchEditText;
	public StickyListHeadersListView listView;

	/**
	 * Query whose results are in loadedProfiles; "" means nothing is cached.
	 */
	public String lastQuery = "";
	public ArrayList loadedProfiles = new ArrayList();

	public ProfileSearchActivity() {}

	/**
	 * Keeps entries whose full name, club or bib contains the text, ignoring case; the else chain
	 * adds each entry at most once. An empty club counts as "-", so the text "-" finds
	 * participants without a club.
	 */
	public final ArrayList filterProfiles(String text, ArrayList profileList) {
		ArrayList shownProfileList = new ArrayList();

		Iterator iterator = profileList.iterator();
		while (iterator.hasNext()) {
			Participant entry = (Participant) iterator.next();
			if (entry.getFullName().toLowerCase().contains(text.toLowerCase())) {
				shownProfileList.add(entry);
			}
			else {
				String entryClub = entry.club.length() > 0 ? entry.club : "-";
				if (entryClub.toLowerCase().contains(text.toLowerCase())) {
					shownProfileList.add(entry);
				}
				else if (entry.getBib().toLowerCase().contains(text.toLowerCase())) {
					shownProfileList.add(entry);
				}
			}
		}

		return shownProfileList;
	}

	/**
	 * The digits-only test also holds for empty text, but empty text never reaches it because of
	 * the length check.
	 */
	public final void searchProfiles(String text, Boolean sendEnter) {

		boolean onlyNumbers = text.matches("^[0-9]*$");
		if (text.length() >= 1) {

			// Hide soft keyboard
			if (sendEnter) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
				this.searchEditText.setFocusable(false);
			}

			// Drop the loaded profiles unless the text extends the loaded query
			if (!text.startsWith(this.lastQuery)) {
				this.lastQuery = "";
				this.loadedProfiles = new ArrayList();
			}

			if (text.equalsIgnoreCase(this.lastQuery)) {
				return;
			}

			// Local filtering needs text that is not all digits and a non-empty cache of fewer
			// than 500 entries, 500 being the record limit q requests, so a full result page is
			// loaded again instead.
			if (!onlyNumbers && this.loadedProfiles.size() != 0 && this.loadedProfiles.size() < 500) {
				this.profileAdapter.reload(this.filterProfiles(text, this.loadedProfiles));
			}
			else {
				// Passes id 0, the intent extras and this activity to l0.a_2; the request itself
				// is built in q.
				l0.a_2.a(this).f(0, this.getIntent().getExtras(), this);
			}

		}
		else {
			// Reached from the button or search key with empty text, since the text watcher only
			// searches at three or more characters.
			this.showToast(R.string.search_profile_progress, 0);
		}

	}

	public void onSearchButtonClick(View view) {
		String text = this.searchEditText.getText().toString();
		this.searchProfiles(text, true);
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		Participant profileSearchData = (Participant) this.profileAdapter.getItem(position);

		int eventId = this.eventId;
		int currentEventId = App.getConfig().selectedId;
		UserProfile profileData = new UserProfile();
		// The role value and owner id are set here for the dialog listeners, which read
		// pendingSelection.
		profileData.role = 2;
		profileData.ownerId = currentEventId;
		profileData.eventId = eventId;
		profileData.registrationId = profileSearchData.teamId;
		profileData.firstName = profileSearchData.firstName;
		profileData.lastName = profileSearchData.lastName;
		profileData.account = profileSearchData;
		this.pendingSelection = profileData;

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppTheme_Dialog);
		// The string resources carry [NAME] and [BIB] placeholders that are replaced with the
		// participant's values.
		String message = this.getString(R.string.search_profile_select_message).replace("[NAME]", profileSearchData.getFullName());
		String title = this.getString(R.string.search_profile_select_title).replace("[NAME]", profileSearchData.getFullName()).replace("[BIB]", profileSearchData.getBib());

		builder.setMessage(message)
				.setTitle(title)
				.setPositiveButton(this.getString(R.string.ok), new ProfileSelectListener(this))
				.setNegativeButton(this.getString(R.string.cancel), new ProfileSelectCancelListener(this));

		builder.show();
	}

	@Override
	public final void onBackPressed() {
		// Makes the same l0.a_2 call the text watcher makes when the text gets short, before the
		// normal back handling.
		l0.a_2.a(this).c();
		super.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and the layout are set, or
		// Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		super.onCreate(savedInstanceState);

		this.setupToolbarLayout(R.layout.activity_list);

		this.G().q(0);

		this.setTitleIfEmpty(R.string.menu_profile);

		this.pendingEntryId = 0;
		this.eventInfo = App.eventConfig;

		final Bundle args = this.getIntent().getExtras();

		if (args != null) {
			this.pendingEntryId = args.getInt(ProfileSearchActivity.ARGS_ENTRY_ID, 0);

			// Falls back to the currently selected configuration id when the extras carry no event
			// id.
			this.eventId = args.getInt(ProfileSearchActivity.ARGS_EVENT_ID, App.getConfig().selectedId);

			long eventTimeMillis = args.getLong(ProfileSearchActivity.ARGS_EVENT_TIME, 0);
			if (eventTimeMillis > 0) {
				Date currentTime = new Date();
				currentTime.setTime(eventTimeMillis);
			}
		}

		this.listView = findViewById(R.id.list_main);

		View emptyView = findViewById(R.id.view_empty);
		this.listView.setEmptyView(emptyView);
		this.listView.setImportantForAutofill(8);

		this.profileAdapter = (SearchProfileListAdapter) IntentFactory.create(SearchProfileListAdapter.class, this);
		this.listView.setAdapter(this.profileAdapter);
		this.listView.setOnItemClickListener(this);

		this.searchEditText = findViewById(R.id.edit_search_text);

		// Text watcher
		this.searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// A pending entry id is numeric and may be shorter than three characters, so the
				// search is forced and sent as if entered.
				if (ProfileSearchActivity.this.pendingEntryId > 0) {
					// Force search when pre-filling
					ProfileSearchActivity.this.searchProfiles(s.toString(), true);
				}
				else if (s.length() >= 3) {
					ProfileSearchActivity.this.searchProfiles(s.toString(), false);
				}
				else {
					// Below three characters the cache and list are cleared, so the next longer
					// query always loads fresh.
					ProfileSearchActivity.this.lastQuery = "";
					ProfileSearchActivity.this.loadedProfiles = new ArrayList();
					ProfileSearchActivity.this.profileAdapter.reload(ProfileSearchActivity.this.loadedProfiles);
					l0.a_2.a(ProfileSearchActivity.this).c();
				}
			}

		});

		this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = view.getText().toString();
					ProfileSearchActivity.this.searchProfiles(text, true);
					return true;
				}
				return false;
			}

		});

		this.searchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ProfileSearchActivity.this.searchEditText.setFocusableInTouchMode(true);
				return false;
			}
		});

		if (this.pendingEntryId > 0) {
			// Set after the watcher is attached, so this setText triggers the forced search above.
			this.searchEditText.setText(String.valueOf(this.pendingEntryId));
		}

		this.searchEditText.requestFocus();
	}

	@Override
	public final m0.b_2 q(int id) {
		String searchText = this.searchEditText != null ? this.searchEditText.getText().toString() : "";
		// lastQuery keeps the untrimmed text that searchProfiles compares and s filters against;
		// only the URL term is trimmed.
		this.lastQuery = searchText;

		Event2 store = this.eventInfo;

		ListLoadTask loadTask = new ListLoadTask(this);

		loadTask.activity = this;
		loadTask.store = store;
		loadTask.showProgress = false;
		loadTask.p.getPackageManager();

		searchText = searchText.trim();
		try {
			// All-digit text is sent as an exact bib search; other text is wrapped in "%%" and
			// sent as a bib, name or club search. Both are URL-encoded as UTF-8.
			String queryTerm = !searchText.matches("^[0-9]*$") ? "search_bibnameclub=" + URLEncoder.encode("%%" + searchText + "%%", "UTF-8") : "search_bib=" + URLEncoder.encode(searchText, "UTF-8");

			final int MAX_RECORDS = 500;
			String baseUrl = ConfigStore.getString("UL_BASE_URL");
			String apiUsr = ConfigStore.getString("UL_APU");
			String apiKey = ConfigStore.getValue("UL_APK");
			int eventId = store.eventId;

			// The base URL is followed by the user, key, event id, the 500 record limit and the
			// query term, each as an "&" parameter.
			loadTask.url = String.format("%s&apiuser=%s&apikey=%s&eventid=%d&method=search&records=%d&%s", baseUrl, apiUsr, apiKey, eventId, MAX_RECORDS, queryTerm);
		}
		catch (Exception exception) {
			// An encoding failure is only printed; the task is still returned without a url set.
			exception.printStackTrace();
		}

		return loadTask;
	}

	@Override
	public final void s(m0.b_2 loader, Object o) {
		ListHolder holder = (ListHolder) o;
		this.loadedProfiles = new ArrayList();

		// An index of 0 in the result holder shows the no-participants alert and leaves
		// loadedProfiles empty.
		int errorCode = holder.index;
		if (errorCode == 0) {
			// No data available
			this.showAlert(R.string.profile_no_participants_error, R.string.profile_no_participants_alert, "profile_no_participants_alert");
		}
		else {
			List loadedProfiles = (List) holder.items;
			if (loadedProfiles != null && loadedProfiles.size() != 0) {
				// Insert each loaded profile sorted by full name.
				Iterator iterator = loadedProfiles.iterator();
				while (iterator.hasNext()) {
					Participant entry = (Participant) iterator.next();
					int index = 0;
					// Each entry goes before the first one whose name sorts after it, ignoring
					// case, so equal names keep their load order; "Bob" into [Anna, Carl] lands at
					// index 1.
					for (; index < this.loadedProfiles.size(); index++) {
						Participant entryAtIndex = (Participant) this.loadedProfiles.get(index);
						if (entry.getFullName().compareToIgnoreCase(entryAtIndex.getFullName()) < 0) {
							this.loadedProfiles.add(index, entry);
							break;
						}
					}
					if (index == this.loadedProfiles.size()) {
						this.loadedProfiles.add(entry);
					}
				}
			}
			else {
				// No participants for query
				this.showToast(R.string.search_no_daughter_participants, 1);
			}
		}

		ArrayList profileData = (ArrayList) this.loadedProfiles;
		// Results are filtered again by lastQuery, so only matches of the current text are shown.
		profileData = this.filterProfiles(this.lastQuery, profileData);
		this.profileAdapter.reload(profileData);

		if (this.pendingEntryId > 0 && profileData.size() > 0) {
			// Entry id given, select the first match
			this.pendingEntryId = 0;
			// Selecting position 0 opens the confirmation dialog for the first match.
			this.onItemClick(null, null, 0, 0);
		}

		String searchTerm = this.lastQuery;
		if (!StringUtils.isEmpty(searchTerm) && AnalyticsTracker.isEnabled(32)) {
			AnalyticsTracker.logSearch("profile", searchTerm);
		}
	}

	@Override
	public final void l(m0.b_2 loader) {
		// Clear the adapter's data when the loader is reset.
		if (this.profileAdapter != null) {
			// Passing null clears the adapter's list when the loader is reset.
			this.profileAdapter.reload(null);
		}
	}
}
