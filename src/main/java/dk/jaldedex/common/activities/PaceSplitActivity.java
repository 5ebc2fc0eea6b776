/*
 * Shows split times for a race whose distance, total time and pace arrive as intent extras from
 * PaceActivity, handing them to a PaceSplitAdapter that fills a sticky-header list. The edit menu
 * action lets the user pick a start time of day, which is passed to the same adapter.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TimePicker;

import app.ui.NavigationActivity;
import app.util.AnalyticsTracker;

import dk.jaldedex.common.adapters.PaceSplitAdapter;
import dk.jaldedex.common.data.App;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class PaceSplitActivity extends NavigationActivity {
    public StickyListHeadersListView listView;
    public PaceSplitAdapter adapter;

    public int distance;
    public double time;
    public double pace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_paces);

        setTitleIfEmpty(R.string.menu_pacesplit);

        // Retrieve request information from activity
        try {
            Intent callingIntent = getIntent();

            // A missing extra reads as 0, so opening without them gives the adapter zeros.
            this.distance = callingIntent.getIntExtra("pace_split_dist", 0);
            this.time = callingIntent.getDoubleExtra("pace_split_time", 0f);
            this.pace = callingIntent.getDoubleExtra("pace_split_pace", 0f);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        listView = (StickyListHeadersListView) findViewById(R.id.listview);
        // This view is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.empty_list_view));

        adapter = new PaceSplitAdapter(this, this.distance, this.time, this.pace);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_grid, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // The picker starts at the hour and minute of the config's lastUpdated, or of now when
            // that is null, in the device's default time zone, using a 24-hour clock.
            Date now = App.getConfig().lastUpdated != null ? App.getConfig().lastUpdated : new Date();
            TimeZone timeZone = TimeZone.getDefault();

            Calendar calendar = new GregorianCalendar(timeZone);
            calendar.setTime(now);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            TimePickerDialog timePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    // The chosen time is passed as seconds since midnight, e.g. 7:30 gives 27000.
                    PaceSplitActivity.this.adapter.setStartTicks(hourOfDay * 3600 + minute * 60);

                    String label = String.format("%d:%02d", hourOfDay, minute);
                    AnalyticsTracker.logSelectItem("pace_start_time", "pace_start_time", label);

                }
            }, hour, minute, true);

            timePicker.show();

            // Returning true marks the item as handled here.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
