/*
 * Lists the user's past results, with a spinner that filters them by year. The activity is itself
 * the callback for a single loader with id 0. Its q builds a ResultsLoader3, s stores the list,
 * reloads the adapter through the current year filter and rebuilds the spinner labels, and l only
 * clears the progress UI. The year labels come from the loaded results, with a header entry first
 * that means no filter. Tapping a row opens ParticipantActivity with the row's team id, and also
 * stores a reduced Event2 in App.eventConfig.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Event2;
import app.model.Participant;
import app.model.Profile;
import app.model.ResultsLoader3;
import app.util.DateUtils;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.adapters.MyEventsAdapter;
import dk.jaldedex.common.data.App;
import l0.a_2;
import m0.b_2;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import dk.jaldedex.common.R;

public final class MyResultsActivity extends BaseActivity2 implements a_2.a_3, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener
{
    public MyEventsAdapter adapter;
    public StickyListHeadersListView listView;
    public SwipeRefreshLayout refreshLayout;
    public Spinner yearSpinner = null;
    /**
     * A spinner position, not a year. 0 is the header entry, which means no filter.
     */
    public int selectedYear = 0;
    public ArrayAdapter<String> yearAdapter = null;
    /**
     * The whole loader result. Filtered views and year labels are derived from it on demand, and
     * the labels depend on its order.
     */
    public List<Event2> results = new ArrayList<>();
    public final Profile session = Profile.load();

    @Override
    public b_2 q(int id)
    {
        // The progress dialog appears only when nothing is loaded yet, so a refresh over an
        // existing list relies on the refresh spinner alone.
        if (results.size() == 0) {
            final String message = getString(R.string.app_progress_loading_results);
            showProgress(message);
        }
        // Configured with retryCount reset to zero, this activity as host and the profile's
        // firstName as identityId.
        ResultsLoader3 loader = new ResultsLoader3(MyResultsActivity.this);
        loader.retryCount = 0;
        loader.p.getPackageManager();
        loader.host = MyResultsActivity.this;
        loader.identityId = session.firstName;
        return loader;
    }

    @Override
    public void s(b_2 loader, Object response)
    {
        @SuppressWarnings("unchecked")
        final List<Event2> result = (List<Event2>) response;
        if (result != null)
        {
            // The list is replaced as a whole, then shown through whatever year is selected.
            results = result;
            adapter.reload(getFilteredResults());
            // A new spinner adapter is built so its labels follow the years in the fresh results.
            // Its row layout is events_row_spinner, while onCreate uses spinner_row.
            if (yearSpinner != null) {
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(MyResultsActivity.this, R.layout.events_row_spinner, buildYearLabels());
                spinnerAdapter.setDropDownViewResource(R.layout.events_row_general);
                yearSpinner.setAdapter(spinnerAdapter);
            }
        }
        // Runs even for a null response, because this single loader is the only thing the progress
        // UI waits on.
        dismissProgress(250);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }
    @Override
    public void l(b_2 loader)
    {
        dismissProgress(250);
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupToolbarLayout(R.layout.events_listview_results);
        setTitleIfEmpty(R.string.fragmentMyEventsRegistrationsTitle);

        listView = findViewById(R.id.eventsStickyListview);
        listView.setEmptyView(findViewById(R.id.listviewEmptyListText));
        listView.setOnItemClickListener(this);
        listView.setImportantForAutofill(8);

        adapter = new MyEventsAdapter(MyResultsActivity.this, results, false);
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swiperefresh);
        if (refreshLayout != null) {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (isNetworkAvailable()) {
                        // Pull-to-refresh restarts loader 0 with f, and this activity again acts
                        // as the callback.
                        a_2.a(MyResultsActivity.this).f(0, null, MyResultsActivity.this);
                    } else {
                        showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert, "app_no_network_alert");
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }


        findViewById(R.id.spinnerFrame).setVisibility(View.VISIBLE);
        yearSpinner = findViewById(R.id.yearSpinner);
        // Built while results is still empty, so at first the spinner holds only the header label.
        yearAdapter = new ArrayAdapter<String>(this, R.layout.spinner_row, buildYearLabels());
        yearAdapter.setDropDownViewResource(R.layout.events_row_general);
        yearSpinner.setAdapter(yearAdapter);
        yearSpinner.setOnItemSelectedListener(this);


        // As in the other lists, the offline alert is skipped when saved state exists, so
        // recreation does not repeat it.
        if (isNetworkAvailable()) {
            a_2.a(MyResultsActivity.this).e(0, null, MyResultsActivity.this);
        }
        else {
            if (savedInstanceState == null) {
                showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert, "app_no_network_alert");
            }
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Event2 event = (Event2) adapter.getItem(position);
        if (event != null) {
            // Store a copy that holds only the id and the date
            App.eventConfig = new Event2(event.eventId, event.getDate());

            // The participant screen receives a Participant whose only field set here is the team
            // id from the event's schedule.
            Intent intent = new Intent(this, ParticipantActivity.class);
            Participant participant = new Participant();
            participant.teamId = event.schedule.teamId;
            intent.putExtra("dk.jaldedex.extra_participant_data", participant);
            intent.putExtra("dk.jaldedex.navigation.drawer", false);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_idle);

            logNamedEvent("my_events_item_results", event.eventId, event.title);
        } else {
            showAlert(R.string.app_unknown_error_alert_title, R.string.app_unknown_error_alert, "app_unknown_error_alert");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNetworkAvailable() == false) {
            showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert, "app_no_network_alert");
        }
    }


    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.yearSpinner) {
            // Selecting the same position again is ignored, so the reload and the analytics event
            // happen only on a real change.
            if (selectedYear != position) {
                selectedYear = position;
                adapter.reload(getFilteredResults());
                // Labels are rebuilt to find the selected text. For example, if the results give
                // the labels header, A, B, then position 2 logs B.
                String years[] = buildYearLabels().toArray(new String[0]);
                logItemEventWithFallback("my_events_filter_year", position, years[position]);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {}

    public List<Event2> getFilteredResults() {
        // Any position above 0 filters. An event is kept when formatYear of its date equals the
        // selected label string exactly.
        if (yearSpinner != null && yearSpinner.getSelectedItemPosition() > 0)
        {
            List<Event2> yearResults = new ArrayList<>();
            String year = (String) yearSpinner.getSelectedItem();
            for(Event2 e: results) {
                if (DateUtils.formatYear(e.getDate()).equals(year) == true) {
                    yearResults.add(e);
                }
            }
            return yearResults;
        } else {
            return results;
        }
    }

    /**
     * A year is added only when it differs from the previous event's year, so only consecutive
     * repeats collapse. For example, years X, X, Y give header, X, Y.
     */
    public ArrayList<String> buildYearLabels() {
        ArrayList<String> years = new ArrayList<>();
        years.add(getResources().getString(R.string.fragmentResultsYearSpinnerHeader));
        String yearLabel = "";
        for(Event2 e: results) {
            if (!DateUtils.formatYear(e.getDate()).equals(yearLabel)) {
                yearLabel = DateUtils.formatYear(e.getDate());
                years.add(yearLabel);
            }
        }
        return years;
    }
}
