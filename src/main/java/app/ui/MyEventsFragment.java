/*
 * Fragment form of the registration list. It shows the events whose status matches eventType, read
 * from t with a default of 2. Two loaders (ids 800 and 801) write the event entries and status
 * updates into one RegistrationBundle, and each delivery reloads the adapter with
 * filterByStatus(eventType). A pair of pending flags decides when the progress dialog and refresh
 * spinner close. The host activity is reached through j(), cast to BaseActivity. G creates the
 * bundle, onCreateView inflates the views, C builds the adapter and P starts the loaders when B()
 * is true.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.model.EventListLoader;
import app.model.Event2;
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

public class MyEventsFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    public int eventType; // 1 = registered, 2 = open
    public StickyListHeadersListView listView;
    public MyEventsAdapter adapter;
    /**
     * Created in G, so it is null before G runs. Both loader callbacks and C read it.
     */
    public RegistrationBundle eventList;
    public SwipeRefreshLayout refreshLayout;
    public boolean resultsPending = false;
    public boolean eventsPending = false;
    public final Profile session = Profile.load();

    /**
     * The progress message is shown only when j() is non-null, but the loader is built from the
     * j() result either way.
     */
    public final a_2.a_3 eventsLoaderCallbacks = new a_2.a_3()
    {
        @Override public b_2 q(int id)
        {
            final String message = getString(R.string.app_progress_loading);
            if ((BaseActivity) j() != null )
            { ((BaseActivity) j()).showProgress(message); }
            return new EventListLoader((BaseActivity) j(), 0);
        }

        @Override
        public void s(b_2 loader, Object response)
        {
            // The event callbacks clear resultsPending and test eventsPending, and the results
            // callbacks below do the reverse. With both flags raised, the second callback to run,
            // in either order, sees the other flag clear and hides the progress UI.
            resultsPending = false;
            @SuppressWarnings("unchecked")
            final List<Event2> result = (List<Event2>) response;

            // A null response leaves the current list untouched but still clears the flag.
            if (result != null)
            {
                eventList.entries = result;
                adapter.reload(eventList.filterByStatus(eventType));
            }
            if (eventsPending == false)
            {
                dismissWithDelay(250);
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void l(b_2 loader) {
            resultsPending = false;
            if (eventsPending == false)
            {
                dismissWithDelay(250);
                refreshLayout.setRefreshing(false);
            }
        }
    };
    public final a_2.a_3 resultsLoaderCallbacks = new a_2.a_3() {
        @Override
        public b_2 q(int id) {
            final String message = getString(R.string.app_progress_loading);
            if ((BaseActivity)j() != null )
            { ((BaseActivity)j()).showProgress(message); }

            final BaseActivity activity = (BaseActivity) j();
            // The loader gets the host activity as both its constructor argument and its context,
            // and the profile's firstName as identityId.
            OnRegLoader loader = new OnRegLoader(activity, 0);
            loader.failCount = 0;
            loader.p.getPackageManager();
            loader.context = activity;
            loader.identityId = session.firstName;
            return loader;
        }

        @Override
        public void s(b_2 loader, Object response)
        {
            eventsPending = false;
            List result = (List) response;

            if (result != null)
            {
                // Stored as statusUpdates, then the list is rebuilt with the same eventType filter
                // the event loader uses.
                eventList.statusUpdates = result;
                adapter.reload(eventList.filterByStatus(eventType));
            }
            if (resultsPending == false)
            {
                dismissWithDelay(250);
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void l(b_2 loader)
        {
            eventsPending = false;
            if (resultsPending == false)
            {
                dismissWithDelay(250);
                refreshLayout.setRefreshing(false);
            }
        }
    };

    @Override
    public void G(Bundle savedInstanceState)
    {
        super.G(savedInstanceState);
        // Falls back to 2 when the key is absent, so by default the fragment shows the type-2
        // list.
        eventType = t.getInt("dk.jaldedex.event_type", 2);
        // A fresh bundle each time G runs, so earlier entries and updates are not carried over.
        eventList = new RegistrationBundle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.events_listview_main, container, false);
        listView = v.findViewById(R.id.eventsStickyListview);
        listView.setEmptyView(v.findViewById(R.id.listviewEmptyListText));
        listView.setImportantForAutofill(8);
        refreshLayout = v.findViewById(R.id.swiperefresh);

        // Refresh is wired up only when the inflated layout contains the refresh view.
        if (refreshLayout != null)
        {
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The network check goes through the host activity. Both loaders are restarted
                    // with f, and both flags are raised.
                    if (((BaseActivity) j()).isNetworkAvailable())
                    {
                        dismissWithDelay(250);
                        a_2.a((BaseActivity) j()).f(800, null, eventsLoaderCallbacks);
                        a_2.a((BaseActivity) j()).f(801, null, resultsLoaderCallbacks);
                        resultsPending = true;
                        eventsPending = true;
                    }
                    else
                    {
                        showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert, "app_no_network_alert");
                        refreshLayout.setRefreshing(false);
                    }
                }
            });
        }
        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
        Event2 event = (Event2) adapter.getItem(position);
        if (event != null)
        {
            Results r = new Results();
            r.addEntry(event);
            App.eventData = r;
            App.eventConfig = event;

            // The event reaches the detail screen through the static App fields set just above.
            // The intent carries only the drawer flag.
            Intent intent = new Intent(j(), CalendarDetailActivity2.class);
            intent.putExtra("dk.jaldedex.navigation.drawer", false);
            startActivity(intent);
            ((BaseActivity) j()).overridePendingTransition(R.anim.activity_in, R.anim.activity_idle);

            // Picks the analytics code from eventType. 1 gives "registered", 2 gives "open", and
            // any other value logs as unknown instead of failing.
            String actionCode;
            switch (eventType) {
                case 1: {
                    actionCode = "my_events_item_registered";
                    break;
                }
                case 2: {
                    actionCode = "my_events_item_open";
                    break;
                }
                default: {
                    actionCode = "my_events_item_unknown";
                    break;
                }
            }
            ((BaseActivity) j()).logNamedEvent(actionCode, event.eventId, event.title);
        }
        else
        {
            showAlert(R.string.app_unknown_error_alert_title, R.string.app_unknown_error_alert, "app_unknown_error_alert_title");
        }
    }

    @Override
    public void C(Bundle savedInstanceState)
    { 
        Q = true;
        // Overrides are applied to the bundle before its entries go to the new adapter. The
        // adapter starts with the full entries list, and the eventType filter is applied only by
        // the loaders' reloads.
        eventList.applyStatusOverrides();
        adapter = new MyEventsAdapter((BaseActivity) j(),
                                      eventList.entries,
                                      false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void P() 
    {
        Q = true;
        // Loaders start only when B() returns true. Both pending flags are raised right after, so
        // the progress UI waits for both callbacks.
        if (B())
        {
            a_2.a((BaseActivity)j()).e(800, null, eventsLoaderCallbacks);
            a_2.a((BaseActivity)j()).e(801, null, resultsLoaderCallbacks);
            resultsPending = true;
            eventsPending = true;
        }
    }
}
