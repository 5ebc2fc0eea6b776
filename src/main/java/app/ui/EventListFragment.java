/*
 * Shows a list of events, either result events or entry events depending on eventListType, with
 * year and nation spinners that narrow what the list shows. The creation method reads the list
 * type and starts with an empty Results, so the view method fills both spinners with only their
 * fixed entries at first. loaderCallbacks builds a ResultsLoader3 from a configured URL template.
 * When data arrives, it rebuilds both spinners, tries once to preselect the device's nation, and
 * reloads the adapter through getFilteredEvents. Spinner changes and swipe-to-refresh feed back
 * into the same filtering and loading path.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Event2;
import app.model.Results;
import app.model.ResultsLoader3;
import app.util.ConfigStore;
import app.util.DateUtils;

import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.adapters.EventListAdapter;
import dk.jaldedex.common.data.App;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import dk.jaldedex.common.R;

/**
 * Lists result or entry events, filtered by year and nation.
 */
public class EventListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Picks both the loader URL template and the adapter's initial list: 1 uses the registration
	 * list URL and cache, and any other value uses the event list URL and pending.
	 */
	public int eventListType; // 0=result, 1=entry
	/**
	 * Replaced whole whenever a load delivers non-null Results; the spinner lists and the filtered
	 * list are all derived from its entries.
	 */
	public Results eventData;
	public EventListAdapter eventAdapter;
	public StickyListHeadersListView listView;
	public SwipeRefreshLayout refreshLayout;

	public Spinner yearSpinner = null;
	public Spinner nationSpinner = null;
	/**
	 * Last positions applied to the spinners; onItemSelected compares against these to skip
	 * repeated refilters, and load completion puts them back on the rebuilt spinner adapters while
	 * still in range.
	 */
	public int yearPosition = 0;
	public int nationPosition = 0;

	/**
	 * Set only once a nation matching the device country is found; until then each finished load
	 * tries the preselection again.
	 */
	public boolean countryPreselected = false;
	public ArrayAdapter<String> yearAdapter = null;
	public ArrayAdapter<String> nationAdapter = null;

	@Override
	public void G(Bundle savedInstanceState) {
		super.G(savedInstanceState);

		// A missing key yields 0, the result list.
		eventListType = t.getInt("dk.jaldedex.event_list_type", 0);

		// Starts empty so the spinner builders and adapter setup have entries to read before any
		// load finishes.
		eventData = new Results();
	}

	@Override
	public View H(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_event_list, container,
				false);

		listView = (StickyListHeadersListView) rootView
				.findViewById(R.id.listView);
		listView.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
		// The progress bar acts as the empty view, so it shows whenever the list has no rows,
		// including when the filters match nothing.
		listView.setEmptyView(rootView.findViewById(R.id.progressBart));

		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.refresh_layout);
		if (refreshLayout != null) {
			refreshLayout
					.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

						@Override
						public void onRefresh() {
							// Passing true makes reloadEvents use f rather than e, even when
							// events are already held.
							reloadEvents(true);
						}
					});
		}

		// Filtering
		rootView.findViewById(R.id.filterBar).setVisibility(View.VISIBLE);
		yearSpinner = (Spinner) rootView.findViewById(R.id.yearSpinner);
		if (yearSpinner != null) {
			// eventData is still empty at this point, so the year spinner holds only its default
			// entry and the nation spinner only its two fixed entries until a load completes.
			yearAdapter = new ArrayAdapter<String>((BaseActivity) j(),
					R.layout.filter_spinner_item, getYearList());
			yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			yearSpinner.setAdapter(yearAdapter);
			yearSpinner.setOnItemSelectedListener(this);
		}
		nationSpinner = (Spinner) rootView.findViewById(R.id.nationSpinner);
		if (nationSpinner != null) {
			nationAdapter = new ArrayAdapter<String>((BaseActivity) j(),
					R.layout.filter_spinner_item, getNationList());
			nationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			nationSpinner.setAdapter(nationAdapter);
			nationSpinner.setOnItemSelectedListener(this);
		}

		return rootView;
	}

	@Override
	public void C(Bundle savedInstanceState) {
		super.C(savedInstanceState);

		if (eventListType != 1) {
			eventAdapter = new EventListAdapter(
					(BaseActivity) j(),
					eventData.pending, false);
		} else {
			eventAdapter = new EventListAdapter(
					(BaseActivity) j(),
					eventData.cache, false);
		}
		listView.setAdapter(eventAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void P() {
		super.P();

		// Hands eventListType and loaderCallbacks over only when B() is true; reloadEvents uses f
		// instead of e when a fresh load is required.
		if (B()) {
			l0.a_2.a((BaseActivity) j())
					.e(eventListType, null, loaderCallbacks);
		}
	}

	public final l0.a_2.a_3 loaderCallbacks =
			new l0.a_2.a_3() {

		@Override
		public void l(m0.b_2 loader) {
			Log.d("EventListFragment", "onLoaderReset");
			// Reset and finish both hide the progress shown in q after a delay of 250 and stop the
			// swipe indicator.
			dismissWithDelay(250);
			refreshLayout.setRefreshing(false);
		}

		@Override
		public m0.b_2 q(int id) {
			Log.d("EventListFragment", "onCreateLoader" + String.format(" (%d)", eventListType));
			// The progress message is shown only when j() is non-null.
			String msg = t(R.string.text_loading);
			if (j() != null) {
				((BaseActivity) j()).showProgress(msg);
			}
			// Each placeholder is swapped for its configured value; for example, the template
			// "[base]/list/[records]" with base "b" and max "50" becomes "b/list/50". The two
			// branches differ only in the template key.
			if (eventListType == 1) {
				return new ResultsLoader3(
						(BaseActivity) j(),
						ConfigStore.getValue("UL_REGISTRATION_LIST_URL")
								.replace("[base]", ConfigStore.getValue("UL_BASE_URL"))
								.replace("[apu]", ConfigStore.getValue("UL_MAPU"))
								.replace("[apk]", ConfigStore.getValue("UL_MAPK"))
								.replace("[company]", ConfigStore.getValue("UL_COMPANY"))
								.replace("[client]", ConfigStore.getValue("UL_CLIENT"))
								.replace("[records]", ConfigStore.getValue("UL_EVENTS_MAX")));
			} else {
				return new ResultsLoader3(
						(BaseActivity) j(),
						ConfigStore.getValue("UL_EVENT_LIST_URL")
								.replace("[base]", ConfigStore.getValue("UL_BASE_URL"))
								.replace("[apu]", ConfigStore.getValue("UL_MAPU"))
								.replace("[apk]", ConfigStore.getValue("UL_MAPK"))
								.replace("[company]", ConfigStore.getValue("UL_COMPANY"))
								.replace("[client]", ConfigStore.getValue("UL_CLIENT"))
								.replace("[records]", ConfigStore.getValue("UL_EVENTS_MAX")));
			}
		}

		@Override
		public void s(m0.b_2 loader, Object data) {
			// A null result leaves eventData, the spinners and the list untouched, but still
			// clears the progress indicators.
			Results result = (Results) data;
			Log.d("EventListFragment", "onLoadFinished" + String.format(" (%d)", result != null ? result.getEntries().size() : 0));
			if (result != null) {
				eventData = result;
				if (yearSpinner != null) {
					ArrayList<String> years = getYearList();
					// A new adapter is needed because the years depend on the new entries; the
					// saved yearPosition is reapplied only if that index still exists in the new
					// list.
					yearAdapter = new ArrayAdapter<String>((BaseActivity) j(),
							R.layout.spinner_item, years);
					yearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					yearSpinner.setAdapter(yearAdapter);

					if (yearPosition < years.size()) {
						yearSpinner.setSelection(yearPosition);
					}
				}
				if (nationSpinner != null) {
					// Preselect the nation of the device's country once
					if (!countryPreselected) {
						// The country code is looked up only while App.locationName is null: the
						// network country ISO when a telephony service exists, otherwise the
						// locale's country.
						if (App.locationName == null) {
							TelephonyManager tm = (TelephonyManager)App.instance.getSystemService(Context.TELEPHONY_SERVICE);
							if (tm != null) {
								App.locationName = tm.getNetworkCountryIso();
							} else {
								App.locationName = App.instance.getResources().getConfiguration().locale.getCountry();
							}
							Log.d("APP", "CountryCode = "+App.locationName);
						}

						// Get nation of the first event in that country
						String cityName = null;
						String cc = App.locationName;
						if (cc != null) {
							// The first event whose imageUrl equals the code, ignoring case,
							// supplies a venue string, which is then looked up in the nation list.
							// For example, code "se" matches imageUrl "SE", and that event's venue
							// index becomes nationPosition. With no match, countryPreselected
							// stays false.
							for (Event2 ev : eventData.getEntries()) {
								if (ev.imageUrl.equalsIgnoreCase(cc)) {
									cityName = ev.getVenueDisplay();
									break;
								}
							}

							if (cityName != null) {
								ArrayList<String> nations = getNationList();
								for (int i = 0; i < nations.size(); i++) {
									if (nations.get(i).equals(cityName)) {
										nationPosition = i;
										countryPreselected = true;
										break;
									}
								}
							}
						}
					}

					// Set list
					ArrayList<String> nations = getNationList();
					nationAdapter = new ArrayAdapter<String>((BaseActivity) j(),
							R.layout.spinner_item, nations);
					nationAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
					nationSpinner.setAdapter(nationAdapter);

					if (nationPosition < nations.size()) {
						nationSpinner.setSelection(nationPosition);
					}
				}
				// Runs after both spinners have their new selection, because getFilteredEvents
				// reads the selections straight from the spinners.
				ArrayList<Event2> filteredEvents = getFilteredEvents();
				eventAdapter.reload(filteredEvents);
			}
			dismissWithDelay(250);
			refreshLayout.setRefreshing(false);
		}

	};

	/**
	 * Applies the nation filter, then the year filter, to eventData's entries; position 0 of
	 * either spinner means no filter. Nation position 1 swaps in sortNearestEntries(App.location).
	 * Higher nation positions keep events whose venue display equals the selected string, and the
	 * year filter keeps events whose formatted date equals the selected year.
	 */
	public ArrayList<Event2> getFilteredEvents() {
		ArrayList<Event2> filteredEvents = eventData.getEntries();
		Log.d("EventListFragment", "getFilteredEvents: Total = "+String.format("%d", filteredEvents.size()));
		
		// Nation
		if (nationSpinner != null && nationSpinner.getSelectedItemPosition() > 0) {
			if (nationSpinner.getSelectedItemPosition() == 1) {
				filteredEvents = eventData.sortNearestEntries(App.location);
				
				Log.d("EventListFragment", "getFilteredEvents: Near me = "+String.format("%d", filteredEvents.size()));
			} else {
				ArrayList<Event2> currentEvents = filteredEvents;
				filteredEvents = new ArrayList<Event2>();
				
				String nation = (String)nationSpinner.getSelectedItem();
				for (Event2 ev : currentEvents) {
					if (ev.getVenueDisplay().equals(nation)) {
						filteredEvents.add(ev);
					}
				}
				
				Log.d("EventListFragment", "getFilteredEvents: Nation = "+String.format("%d (%s)", filteredEvents.size(), nation));
			}
		}
		
		// Year
		if (yearSpinner != null && yearSpinner.getSelectedItemPosition() > 0) {
			ArrayList<Event2> currentEvents = filteredEvents;
			filteredEvents = new ArrayList<Event2>();
			
			String year = (String)yearSpinner.getSelectedItem();
			for (Event2 ev : currentEvents) {
				if (DateUtils.formatYear(ev.date).equals(year)) {
					filteredEvents.add(ev);
				}
			}
			
			Log.d("EventListFragment", "getFilteredEvents: Year = "+String.format("%d (%s)", filteredEvents.size(), year));
		}
		
		Log.d("EventListFragment", "getFilteredEvents: Result = "+String.format("%d", filteredEvents.size()));
		return filteredEvents;
	}
	
	/**
	 * Positions 0 and 1 hold the fixed "any" and "local" entries that getFilteredEvents treats
	 * specially. Venues after them are kept sorted and unique by insertion: each venue is scanned
	 * from index 2, and a scan stops on an equal string, inserts before the first larger one, or
	 * appends at the end. For example, venues B, A, B give [any, local, A, B].
	 */
	public ArrayList<String> getNationList() {
		ArrayList<String> nations = new ArrayList<String>();
		nations.add(App.getStringResource(R.string.text_filter_nation_any));
		nations.add(App.getStringResource(R.string.text_filter_nation_local));

		// Fetch sorted unique list of nations
		ArrayList<Event2> events = eventData.getEntries();
		for (Event2 ev : events) {
			// The bound i <= size allows one final pass with i equal to size, which is where the
			// append happens.
			for (int i = 2; i <= nations.size(); i++) {
				if (i >= nations.size()) {
					nations.add(ev.getVenueDisplay());
					break;
				}
				

				String n = (String)nations.get(i);
				if (n.equals(ev.getVenueDisplay())) {
					break;
				}
				
				int c = n.compareTo(ev.getVenueDisplay());
				if (c > 0) {
					nations.add(i, ev.getVenueDisplay());
					break;
				}
			}
		}
		
		return nations;
	}
	
	/**
	 * A year is added only when it differs from the previous event's year, so a repeated year is
	 * dropped only if its events are adjacent; date-ordered entries give each year once.
	 */
	public ArrayList<String> getYearList() {
		ArrayList<String> years = new ArrayList<String>();
		years.add(r().getString(R.string.text_filter_year_default));

		String year = "";
		ArrayList<Event2> events = eventData.getEntries();
		for (Event2 ev : events) {
			if (!DateUtils.formatYear(ev.date).equals(year)) {
				year = DateUtils.formatYear(ev.date);
				years.add(year);
			}
		}
		
		return years;
	}

	/**
	 * With no network, an alert is shown and the refresh indicator stopped, and nothing loads.
	 * Otherwise, forceReload or an empty eventData chooses f, and any other case chooses e, with
	 * the same id and callbacks.
	 */
	public void reloadEvents(boolean forceReload) {
		Log.d("EventListFragment", "reloadEvents");
		if (((BaseActivity) j())
				.isNetworkAvailable()) {
			if (forceReload || eventData.getEntries().size() == 0) {
				l0.a_2.a((BaseActivity) j())
						.f(eventListType, null, loaderCallbacks);
			} else {
				l0.a_2.a((BaseActivity) j())
						.e(eventListType, null, loaderCallbacks);
			}
		} else {
			showAlert(R.string.app_no_network_alert_title,
					R.string.app_no_network_alert,
					"app_no_network_alert");
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item only shows an error alert.
		Event2 ev = (Event2) eventAdapter.getItem(position);
		if (ev == null) {
			((BaseActivity) j()).showAlert(
					R.string.app_unknown_error_alert_title,
					R.string.app_unknown_error_alert,
					"app_unknown_error_alert_title");
			return;
		}
		Results results = new Results();
		results.addEntry(ev);

		// Entry lists open the event's defaultUrl with ACTION_VIEW and do nothing when it is null.
		// Result lists store a one-entry Results and the event in App before any activity is
		// started.
		if (eventListType == 1) {
			if (ev.defaultUrl != null) {
				Intent intent = new Intent(
						Intent.ACTION_VIEW, Uri.parse(ev.defaultUrl));
				b0(intent);
				j().overridePendingTransition(
						R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		} else {
			App.eventData = results;
			App.eventConfig = ev;

			// The tabbed screen is used only when the resource flag is on and the organizer has at
			// least one row; otherwise ResultActivity opens.
			if (r().getBoolean(
					R.bool.event_tabs_show) && 
					ev.organizer != null && 
					ev.organizer.rows.size() > 0) {
				Intent intent = new Intent(j(),
						EventTabsActivity.class);
				intent.putExtra(Intent.EXTRA_TITLE, ev.title);
				intent.putExtra("dk.jaldedex.navigation.drawer", false);
				b0(intent);
			} else {
				Intent intent = new Intent(j(),
						ResultActivity.class);
				intent.putExtra("dk.jaldedex.navigation.drawer", false);
				b0(intent);
			}
			j().overridePendingTransition(
					R.anim.slide_in_right,
					R.anim.slide_out_left);

			// Log tracking events
			String event = "events_item_unknown";
			if (eventListType == 0) {
				event = "events_item_results";
			} else if (eventListType == 1) {
				event = "events_item_entries";
			}
			((BaseActivity) j()).logNamedEvent(
					event, ev.eventId, ev.title);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// A new position refilters at once and logs the label at that position; a position equal
		// to the stored one, such as a restored selection, is ignored.
		if (parent.getId() == R.id.yearSpinner) {
			if (yearPosition != position) {
				yearPosition = position;
				if (eventAdapter != null) {
					ArrayList<Event2> filteredEvents = getFilteredEvents();
					eventAdapter.reload(filteredEvents);

					((BaseActivity) j()).logItemEventWithFallback(
							"events_filter_year", yearPosition, getYearList().get(position));
				}
			}
		}
		if (parent.getId() == R.id.nationSpinner) {
			if (nationPosition != position) {
				nationPosition = position;
				if (eventAdapter != null) {
					ArrayList<Event2> filteredEvents = getFilteredEvents();
					eventAdapter.reload(filteredEvents);

					((BaseActivity) j()).logItemEventWithFallback(
							"events_filter_nation", nationPosition, getNationList().get(position));
				}

				// Try again to use GPS
				if (nationPosition == 1 &&
						App.location == null) {
					((BaseLocationActivity) j()).fetchLastLocation(true, true);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {
	}

}
