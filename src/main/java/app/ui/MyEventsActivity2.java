/*
 * Shows the signed-in user's registrations for events with status 1, in a sticky-header list with
 * pull-to-refresh. Two loaders run side by side. The event loader (id 800) fills entries and the
 * override loader (id 801) fills statusOverrides, both on the shared RegistrationBundle. After
 * either one delivers data, the adapter is reloaded from filterByStatus(1). The pending flags are
 * raised when both loaders start, and the progress dialog and refresh spinner close only once both
 * are clear. Tapping a row passes the event to CalendarDetailActivity2 through static fields on
 * App.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.Event2;
import app.model.EventListLoader;
import app.model.OnRegLoader;
import app.model.Profile;
import app.model.RegistrationBundle;
import app.model.Results;
import dk.jaldedex.common.adapters.MyEventsAdapter;
import dk.jaldedex.common.data.App;
import l0.a_2;
import m0.b_2;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import dk.jaldedex.common.R;

public final class MyEventsActivity2 extends BaseActivity2 implements AdapterView.OnItemClickListener
{
    public MyEventsAdapter adapter;
    public SwipeRefreshLayout refreshLayout;
    public StickyListHeadersListView listView;
    /**
     * Shared by both loader callbacks, and every adapter reload reads from filterByStatus(1) on
     * this object, so either loader finishing refreshes the list.
     */
    public final RegistrationBundle events = new RegistrationBundle();
    public final Profile session = Profile.load();
    /**
     * Raised together with resultsPending whenever both loaders start. Each callback clears its
     * own flag, and only the callback that clears the last one hides the progress UI.
     */
    public boolean eventsPending = false;
    public boolean resultsPending = false;

    /**
     * Builds the event list loader after showing the loading message. s stores a non-null list and
     * reloads the adapter, while l only clears the pending flag.
     */
    public final a_2.a_3 eventsLoaderCallbacks = new a_2.a_3()
    {
        @Override public b_2 q(int id)
        {
            final String message = getString(R.string.app_progress_loading);
            showProgress(message);
            return new EventListLoader(MyEventsActivity2.this, 0);
        }

        @Override
        public void s(b_2 loader, Object response)
        {
            eventsPending = false;
            @SuppressWarnings("unchecked")
            List<Event2> result = (List<Event2>) response;
            // A null response keeps the previous entries on screen but still clears the flag, so
            // the spinner can still stop.
            if (result != null)
            {
                events.entries = result;
                adapter.reload(events.filterByStatus(1));
            }
            // If events arrive first, resultsPending is still true and the spinner stays until the
            // override loader reports back.
            if (resultsPending == false)
            {
                dismissProgress(250);
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void l(b_2 loader) {
            eventsPending = false;
            if (resultsPending == false)
            {
                dismissProgress(250);
                refreshLayout.setRefreshing(false);
            }
        }
    };
    /**
     * Builds an OnRegLoader with failCount reset to zero, this activity as context and the
     * profile's firstName as identityId.
     */
    public final a_2.a_3 resultsLoaderCallbacks = new a_2.a_3() {
        @Override
        public b_2 q(int id) {
            final String message = getString(R.string.app_progress_loading);
            showProgress(message);
            OnRegLoader loader = new OnRegLoader(MyEventsActivity2.this, 1);
            loader.failCount = 0;
            loader.p.getPackageManager();
            loader.context = MyEventsActivity2.this;
            loader.identityId = session.firstName;
            return loader;
        }

        @Override
        public void s(b_2 loader, Object response)
        {
            resultsPending = false;
            List result = (List) response;

            if (result != null)
            {
                // Reloads right away so the list reflects the overrides without waiting for the
                // event loader.
                events.statusOverrides = result;
                adapter.reload(events.filterByStatus(1));
            }
            if (eventsPending == false)
            {
                dismissProgress(250);
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void l(b_2 loader)
        {
            resultsPending = false;
            if (eventsPending == false)
            {
                dismissProgress(250);
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setupToolbarLayout(R.layout.events_listview_registrations);
        setTitleIfEmpty(R.string.fragmentMyEventsRegistrationsTitle);

        listView = findViewById(R.id.eventsStickyListview);
        listView.setEmptyView(findViewById(R.id.listviewEmptyListText));
        listView.setOnItemClickListener(this);
        listView.setImportantForAutofill(8);
        // The adapter starts from the empty bundle's filtered view, and the loaders later replace
        // its contents through reload.
        adapter = new MyEventsAdapter(MyEventsActivity2.this, events.filterByStatus(1), false);
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swiperefresh);
        // Pull-to-refresh is wired up only when the layout contains the refresh view.
        if (refreshLayout != null)
        {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (isNetworkAvailable()) {
                        // Any progress already showing is dismissed, then both loaders go through
                        // f with the same ids and callbacks as the first load.
                        dismissProgress(250);
                        a_2.a(MyEventsActivity2.this).f(800, null, eventsLoaderCallbacks);
                        a_2.a(MyEventsActivity2.this).f(801, null, resultsLoaderCallbacks);
                        eventsPending = true;
                        resultsPending = true;
                    } else {
                        showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert, "app_no_network_alert");
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }

        // Without a network the alert appears only when there is no saved state, so recreating the
        // activity does not repeat it.
        if (isNetworkAvailable())
        {
            a_2.a(MyEventsActivity2.this).e(800, null, eventsLoaderCallbacks);
            a_2.a(MyEventsActivity2.this).e(801, null, resultsLoaderCallbacks);
            eventsPending = true;
            resultsPending = true;
        }
        else
        {
            if (savedInstanceState == null) {
                showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert, "app_no_network_alert");
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        // A null item is reported with the unknown-error alert instead of opening the detail
        // screen.
        Event2 event = (Event2) adapter.getItem(position);
        if (event != null)
        {
            Results r = new Results();
            r.addEntry(event);
            // The event is handed over through these static App fields, which are set before
            // startActivity. The intent itself carries only the drawer flag, set to false.
            App.eventData = r;
            App.eventConfig = event;

            Intent intent = new Intent(this, CalendarDetailActivity2.class);
            intent.putExtra("dk.jaldedex.navigation.drawer", false);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_in, R.anim.activity_idle);

            logNamedEvent("my_events_item_registrations", event.eventId, event.title);
        }
        else
        {
            showAlert(R.string.app_unknown_error_alert_title, R.string.app_unknown_error_alert, "app_unknown_error_alert_title");
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs on every resume, so unlike the once-only check in onCreate, the offline alert can
        // show each time the activity comes back to the foreground.
        if (isNetworkAvailable() == false)
        {
            showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert, "app_no_network_alert");
        }
    }
}
