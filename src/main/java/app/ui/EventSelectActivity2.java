/*
 * Lists the events from the app config and, when one is tapped, stores its type through App as the
 * selected event id, then closes. onCreate sets up the layout and title and fetches the config
 * before wiring the adapter; a missing config ends setup early with an alert.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.model.AppConfig;
import app.model.Waypoint;

import dk.jaldedex.common.adapters.EventSelectListAdapter;
import dk.jaldedex.common.data.App;

import app.util.StringUtils;
import dk.jaldedex.common.R;

public final class EventSelectActivity2 extends NavigationActivity implements AdapterView.OnItemClickListener {

	public AppConfig config = null;
	
    public EventSelectListAdapter selectAdapter;
    public ListView eventListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        
        // Configure the view
        setupToolbarLayout(R.layout.activity_nav_select);
		setTitleIfEmpty(R.string.app_event_select_title);
        G().n(false);
        
        // Get config
        try {
        	config = App.getConfig();
        	// A NullPointerException raised in this block becomes an alert and an early return,
        	// which leaves the list view without an adapter or click listener.
        	StringUtils.checkNotNull(config, "Invalid config");
        } catch (NullPointerException e) {
        	showAlert(R.string.app_unknown_error_alert_title, R.string.app_unknown_error_alert, "app_unknown_error_alert");
        	return;
        }
        
        eventListView = (ListView) findViewById(R.id.listView);
        selectAdapter = new EventSelectListAdapter(this, config);
        eventListView.setAdapter(selectAdapter);
        eventListView.setOnItemClickListener(this);
        
	}
    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
    	
    	Waypoint ev = (Waypoint) selectAdapter.getItem(position);
		if (ev == null) {
			showAlert(R.string.app_unknown_error_alert_title, R.string.app_unknown_error_alert, "app_unknown_error_alert");
			return;
		}
		
		// Save selected event
		App.saveSelectedEventId(ev.type);
		finish();
    }
	
}
