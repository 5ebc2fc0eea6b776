/*
 * Lets the user filter a map's annotations by text and returns the chosen one's tag to the caller.
 * onCreate reads the map data and selection from the intent, loads the primary and secondary entry
 * lists, and wires the search field so each edit, search-key press or button tap runs
 * filterEntries. filterEntries rebuilds the shown lists and reloads the adapter, while onItemClick
 * maps a list position back into those shown lists. lastSearchTerm is shared by filterEntries and
 * onCancelButtonClick so that a search term is logged once, either as empty or as completed.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import app.model.Annotation2;
import app.model.EventInfo;
import app.util.AnalyticsTracker;

import dk.jaldedex.common.adapters.MapListAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import app.util.StringUtils;
import dk.jaldedex.common.R;

public final class MapSearchActivity extends NavigationActivity implements AdapterView.OnItemClickListener {

	public StickyListHeadersListView listView;

	public EditText searchEditText;

	public MapListAdapter mapAdapter;

	public EventInfo mapData;

	public ArrayList primaryEntries = new ArrayList();

	public ArrayList secondaryEntries = new ArrayList();

	public ArrayList shownPrimaryEntries = new ArrayList();

	public ArrayList shownSecondaryEntries = new ArrayList();

	public String lastSearchTerm;

	/**
	 * Both shown lists are replaced by fresh ones rather than cleared, because for empty text
	 * shownPrimaryEntries becomes the primaryEntries list itself.
	 */
	public final void filterEntries(String text, boolean sendEnter) {

		this.shownPrimaryEntries = new ArrayList();
		this.shownSecondaryEntries = new ArrayList();

		if (text.length() > 0) {
			// The field is made unfocusable after an explicit search; the touch listener set in
			// onCreate restores focusability when the user taps it again.
			if (sendEnter) {
				InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.searchEditText.getWindowToken(), 0);
				this.searchEditText.setFocusable(false);

			}

			String needle = text.toLowerCase(Locale.getDefault());
			String space = StringUtils.concat(" ", needle);

			Iterator iterator = this.primaryEntries.iterator();
			while (iterator.hasNext()) {
				Annotation2 entry = (Annotation2) iterator.next();

				String entryName = entry.name.toLowerCase(Locale.getDefault());
				String entryDesc = entry.description.toLowerCase(Locale.getDefault());
				// A name or description matches when it begins with the needle or contains the
				// needle joined to a space by StringUtils.concat, so matches sit at a word
				// boundary rather than anywhere in the text.
				if (entryName.startsWith(needle) || entryName.contains(space) || entryDesc.startsWith(needle) || entryDesc.contains(space)) {
					this.shownPrimaryEntries.add(entry);
				}
				else if (needle.matches(entry.extra)) {
					this.shownPrimaryEntries.add(entry);
				}
			}

			iterator = this.secondaryEntries.iterator();
			while (iterator.hasNext()) {
				Annotation2 entry = (Annotation2) iterator.next();

				String entryName = entry.name.toLowerCase(Locale.getDefault());
				String entryDesc = entry.description.toLowerCase(Locale.getDefault());
				if (entryName.startsWith(needle) || entryName.contains(space) || entryDesc.startsWith(needle) || entryDesc.contains(space)) {
					this.shownSecondaryEntries.add(entry);
				}
			}

			int resultCount = this.shownPrimaryEntries.size() + this.shownSecondaryEntries.size();
			if (resultCount == 0) {
				// Logs an empty search only when it is not a longer form of the term already
				// logged; typing "xy" then "xyz" with no results logs "xy" once.
				if (StringUtils.isEmpty(this.lastSearchTerm) || !needle.startsWith(this.lastSearchTerm)) {
					this.lastSearchTerm = needle;
					AnalyticsTracker.logSearch("empty_map_search", needle);
				}
			}
			else {
				// Any hit clears the term, so a later no-result search is logged again.
				this.lastSearchTerm = null;
			}

		}
		else {
			// With no text all primary entries show and the secondary list stays the new empty
			// one.
			this.lastSearchTerm = null;
			this.shownPrimaryEntries = this.primaryEntries;
		}

		this.mapAdapter.reload(this.shownPrimaryEntries, this.shownSecondaryEntries);
	}

	public void onSearchButtonClick(View view) {
		String text = this.searchEditText.getText().toString();
		this.filterEntries(text, true);
	}

	public void onCancelButtonClick(View view) {
		String text = this.searchEditText.getText().toString();
		// A non-empty term is logged as a completed search only if filterEntries has not already
		// logged it as empty.
		if (!StringUtils.isEmpty(text)) {
			if (StringUtils.isEmpty(this.lastSearchTerm)) {
				AnalyticsTracker.logSearch("map_search", text);
			}
		}
		this.lastSearchTerm = null;
		this.onBackPressed();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setupToolbarLayout(R.layout.activity_list);

		this.setTitleIfEmpty(R.string.search);

		// If the extras are absent or loading fails the activity is finished, though setup below
		// still runs.
		try {

			Intent intent = this.getIntent();
			this.mapData = intent.getParcelableExtra("extra_map_data");
			int mapId = intent.getIntExtra("extra_map_selection", -1);
			this.primaryEntries = this.mapData.loadAnnotations(mapId, 0);
			this.shownPrimaryEntries = this.primaryEntries;
			this.secondaryEntries = this.mapData.loadRelay();
			this.shownSecondaryEntries = this.secondaryEntries;

		}
		catch (Exception e) {
			e.printStackTrace();
			this.finish();
		}

		this.listView = findViewById(R.id.list_main);

		View emptyView = findViewById(R.id.view_empty);
		this.listView.setEmptyView(emptyView);
		this.listView.setImportantForAutofill(8);

		// The adapter starts with the full lists; later filtering goes through its reload.
		this.mapAdapter = new MapListAdapter(this, this.primaryEntries, this.secondaryEntries, this.mapData);
		this.listView.setAdapter(this.mapAdapter);
		this.listView.setOnItemClickListener(this);

		this.searchEditText = findViewById(R.id.edit_search_text);
		this.searchEditText.setHint(R.string.search_hint);

		this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String text = view.getText().toString();
					MapSearchActivity.this.filterEntries(text, true);
					return true;
				}
				return false;
			}

		});

		this.searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable input) {
				String text = input.toString();
				MapSearchActivity.this.filterEntries(text, false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

		});

		this.searchEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MapSearchActivity.this.searchEditText.setFocusableInTouchMode(true);
				// Returning false lets the field handle the touch normally after focusability is
				// restored.
				return false;
			}
		});

		this.searchEditText.requestFocus();
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		String tag = "";
		String name = "";
		// Positions cover the shown primary entries first, then the secondary ones; with 3 primary
		// shown, position 4 is secondary index 1.
		if (position < this.shownPrimaryEntries.size()) {
			tag = ((Annotation2) this.shownPrimaryEntries.get(position)).tag;
			name = ((Annotation2) this.shownPrimaryEntries.get(position)).name;
		}
		else {
			tag = ((Annotation2) this.shownSecondaryEntries.get(position - this.shownPrimaryEntries.size())).tag;
			name = ((Annotation2) this.shownSecondaryEntries.get(position - this.shownPrimaryEntries.size())).name;
		}

		Intent intent = new Intent();
		intent.putExtra("search_selection", tag);
		this.setResult(Activity.RESULT_OK, intent);

		// Reuses the cancel path so the term is logged and the activity closes with the result set
		// just above.
		this.onCancelButtonClick(null);

		AnalyticsTracker.logSelectContent("map_search_result", "map_search_result_" + tag, name);
	}

}
