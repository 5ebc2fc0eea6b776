/*
 * Hosts the event list as one or two EventListFragment pages in a ViewPager with a sliding tab
 * strip; the second page exists only when the showResultsTab boolean resource is true. Tab changes
 * are reported through AnalyticsTracker, and onResume reports the first visible tab once, guarded
 * by the inherited logInitialContent flag. The search menu item finds the fragment on the current
 * page, copies its event data into App.eventData and opens EventSearchActivity with that
 * fragment's list type. Each location update calls notifyDataSetChanged on the adapter, and the
 * adapter's getItemPosition then reloads every EventListFragment page in place.
 */
package app.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import app.util.AnalyticsTracker;
import app.util.DimensionUtils;
import dk.jaldedex.common.data.App;
import app.menu.MenuHelper;
import dk.jaldedex.common.R;

/**
 * Main event list view with fragment tabs
 */
public final class EventTabsActivity extends BaseLocationActivity {
	
	public ViewPager viewPager;
	public EventsPagerAdapter pagerAdapter;
    
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setupToolbarLayout(R.layout.activity_events_tabs);
        int xId = R.string.events_title;        // default title

        setTitleIfEmpty(xId);

		this.pagerAdapter = new EventsPagerAdapter(getSupportFragmentManager());	
		this.viewPager = (ViewPager) findViewById(R.id.pager);
		this.viewPager.setAdapter(this.pagerAdapter);
		this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			
			@Override
			public final void onPageScrollStateChanged(int arg0) { }
			
			@Override
			public final void onPageSelected(int arg0) {
				final int position = viewPager.getCurrentItem();
				
				final String contentType;
				// Maps the page index to the analytics content type: 0 gives
				// "events_group_results", 1 gives "events_group_entries" and any other index gives
				// "events_group_unknown". onResume uses the same mapping, so change both together.
				switch (position) {
					case 0:
                        contentType = "events_group_results"; break;
					case 1:
                        contentType = "events_group_entries"; break;
					default:
                        contentType = "events_group_unknown";
				}
				
				final String title = pagerAdapter.getPageTitle(arg0).toString();
				AnalyticsTracker.logSelectContent("event_group", contentType, title);
			}
			
			@Override
			public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		});

		// tabs host
		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
		// Tab text casing comes from the allCapsTitles boolean resource.
		tabs.setAllCaps(this.getResources().getBoolean(R.bool.allCapsTitles));
		tabs.setViewPager(this.viewPager);
		// The value 15 goes through DimensionUtils.toPixels before it is used as the text size.
		tabs.setTextSize(DimensionUtils.toPixels(15));	
		tabs.setDividerColorResource(R.color.tab_strip_divider_bg);
		tabs.setUnderlineColorResource(R.color.tab_strip_underline);
		tabs.setUnderlineHeight(1);
		tabs.setIndicatorColorResource(R.color.tab_strip_indicator);		

		if (this.pagerAdapter.getCount() < 2) {
			// hide tabs if only one
			tabs.setLayoutParams(new LinearLayout.LayoutParams(0,0));
            // Clearing the flag stops onResume from logging an initial tab selection while the
            // strip is hidden.
            this.logInitialContent = false;
		}

        // This alert shows only on a fresh start, not when the activity is restored from saved
        // state. onResume still checks the network on every resume, so a fresh start without
        // network reaches both checks.
        if (savedInstanceState == null) {
            if (!isNetworkAvailable()) {
                showAlert(R.string.app_no_network_alert, R.string.dlg_no_network, "app_no_network_alert");
            }
        }
        
		fetchLastLocation(true, false);
	}

    @Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.menu_events_tabs, menu);

        MenuHelper.prepareMenu(this, menu);

		return super.onCreateOptionsMenu(menu);
	}

    @Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_search) {
            // start search intent from view pager fragment
            final String tag = "android:switcher:" + this.viewPager.getId() + ":" + this.viewPager.getCurrentItem();
            // FragmentPagerAdapter tags each page fragment "android:switcher:<pager
            // id>:<position>", so this tag finds the current page's fragment without the activity
            // holding a reference to it. The cast assumes that fragment is an EventListFragment.
            final EventListFragment fragment = (EventListFragment) this.pagerAdapter.fragmentManager.findFragmentByTag(tag);

            final BaseActivity a = (BaseActivity) fragment.j();
            if (a.isNetworkAvailable()) {
                // The fragment's list data reaches the search screen through the shared
                // App.eventData field, not through the intent.
                App.eventData = fragment.eventData;

                final Intent intent = new Intent(fragment.j(), EventSearchActivity.class);
                intent.putExtra("dk.jaldedex.navigation.drawer", false);
                intent.putExtra("dk.jaldedex.event_list_type", fragment.eventListType);
                fragment.startActivity(intent);
                
                final BaseActivity act = (BaseActivity) fragment.j();
				act.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				AnalyticsTracker.logSelectContent("events_search", "events_search", "Search Events");

            } else {
                fragment.showAlert(R.string.app_no_network_alert, R.string.dlg_no_network, "app_no_network_alert");
            }
			// The search item counts as handled whether or not the network is available.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Creates the EventListFragment pages and keeps the FragmentManager it was given, so
	 * onOptionsItemSelected can look pages up by tag.
	 */
	public final class EventsPagerAdapter extends FragmentPagerAdapter {
		public final FragmentManager fragmentManager;

		public EventsPagerAdapter(FragmentManager fm) {
			// With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the current page's fragment is
			// resumed; the other pages stay at most started.
			super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragmentManager = fm;
		}

		@Override
		public final CharSequence getPageTitle(int position) {
			switch (position) {
			case 0: return getString(R.string.tab_results);
			case 1: return getString(R.string.tab_entries);
			}
			// Positions other than 0 and 1 get an empty title.
			return "";
		}

		@Override
		public final int getCount() {
			// Returns two pages when showResultsTab is true; otherwise only position 0 exists.
			return getResources().getBoolean(R.bool.showResultsTab) ? 2 : 1;
		}
        
    	@Override
		public final int getItemPosition(Object object) {
        	// reload the events of list fragments when the data set changes

            if (object.getClass().equals(EventListFragment.class)) {
                // The class must match exactly, so subclasses of EventListFragment are not
                // reloaded.
                final EventListFragment fragment = (EventListFragment) object;
                fragment.reloadEvents(false);                 
            }
            
            // Returning POSITION_UNCHANGED keeps every fragment where it is, so
            // notifyDataSetChanged reloads pages in place instead of recreating them.
            return POSITION_UNCHANGED;
        }

		@Override
		public final Fragment getItem(int position) {
			// Position 1 gets list type 1; position 0 and any other position get type 0. The type
			// reaches the fragment under the same "dk.jaldedex.event_list_type" key that the
			// search intent uses.
			int type = 0;			
			if (position == 1) {
				type = 1;
			}

			Fragment fragment = new EventListFragment();
			Bundle args = new Bundle();
			args.putInt("dk.jaldedex.event_list_type", type);
			fragment.setArguments(args);

			return fragment;
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();

		if (!isNetworkAvailable()) {
			showAlert(R.string.app_no_network_alert, R.string.dlg_no_network, "app_no_network_alert");
		}

        // Logs the first page shown, once, then clears the flag; the flag is already false if
        // onCreate hid the tabs. Later page changes are logged by onPageSelected.
        if (this.logInitialContent) {
            final int position = this.viewPager.getCurrentItem();

            final String contentType;
            switch (position) {
                case 0: contentType = "events_group_results"; break;
                case 1: contentType = "events_group_entries"; break;
                default: contentType = "events_group_unknown";
            }

            final String title = this.pagerAdapter.getPageTitle(this.viewPager.getCurrentItem()).toString();
            AnalyticsTracker.logSelectContent("event_group", contentType, title);
            this.logInitialContent = false;
        }

        fetchLastLocation(false, false);
    }
    
    @Override
	public final void onLocationChanged(Location location) {
		// notifyDataSetChanged calls getItemPosition for each page, so every EventListFragment
		// page reloads its events after each location fix.
		super.onLocationChanged(location);
	    Log.d("MainEventListActivity", location.toString());
	    this.pagerAdapter.notifyDataSetChanged();
	}
}
