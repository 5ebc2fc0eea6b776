/*
 * Shows event lists in a ViewPager with one or two tabs, each page an EventListFragment told by an
 * integer argument which list to show. A resource flag sets the page count, and with a single page
 * the tab strip is collapsed. Every page change logs an analytics event, and onResume logs the
 * first page shown once, guarded by logInitialContent, which onCreate clears when there is only
 * one page. A no-network alert appears on a fresh create and on each resume while offline.
 */
package app.ui;

import android.os.Bundle;
import android.view.Menu;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.G_2;
import androidx.viewpager.widget.ViewPager;

import app.util.AnalyticsTracker;

import com.astuetz.PagerSlidingTabStrip;

import app.util.DimensionUtils;

import app.menu.MenuHelper;
import dk.jaldedex.common.R;

public final class EventsActivity extends BaseLocationActivity
{
	public EventsPagerAdapter pagerAdapter;
	public ViewPager viewPager;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setupToolbarLayout(R.layout.activity_pager);
		setTitleIfEmpty(R.string.nav_events);

		pagerAdapter = new EventsPagerAdapter(D());
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override public void onPageSelected(int i)
			{
				// The tracking id comes from the current item, while the title comes from the
				// selected index i. Both map 0 to the past list and 1 to the upcoming one.
				int viewPagerItem = viewPager.getCurrentItem();
				String page;
				switch (viewPagerItem)
				{
					case 0 : page = "events_group_completed"; break;
					case 1 : page = "events_group_upcoming";  break;
					default: page = "events_group_unknown";
				}
				AnalyticsTracker.logSelectContent("event_group", page, pagerAdapter.getPageTitle(i).toString());
			}
			@Override public void onPageScrollStateChanged(int i) { }
		});

		PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tabs);
		tabStrip.setAllCaps(getResources().getBoolean(R.bool.uppercase_section_header));
		tabStrip.setViewPager(viewPager);
		tabStrip.setTextSize(DimensionUtils.toPixels(15));
		tabStrip.setDividerColorResource(R.color.tab_divider);
		tabStrip.setUnderlineColorResource(R.color.tab_underline);
		tabStrip.setUnderlineHeight(1);
		tabStrip.setIndicatorColorResource(R.color.tab_indicator);
		// With one page, a zero-size layout hides the tab strip. Clearing logInitialContent also
		// skips the first-page log in onResume.
		if (pagerAdapter.getCount() < 2)
		{
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
			tabStrip.setLayoutParams(layoutParams);
			logInitialContent = false; // since there is just one page
		}

		// savedInstanceState is null only on a first create, so a recreated activity does not
		// repeat the alert here; onResume checks the network separately.
		if (savedInstanceState == null && !isNetworkAvailable())
			showAlert(R.string.no_internet_connection, R.string.no_connection_wordy_text, "app_no_network_alert");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_overflow, menu);
		MenuHelper.setupMenu(this, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the no-network alert and logs the initially shown page once
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (!isNetworkAvailable())
			showAlert(R.string.no_internet_connection, R.string.no_connection_wordy_text, "app_no_network_alert");
		// Logs at most once per activity instance, because the flag is cleared right after
		// logging.
		if (logInitialContent)
		{
			int viewPagerItem = viewPager.getCurrentItem();
			String page;
			switch (viewPagerItem)
			{
				case 0 : page = "events_group_completed"; break;
				case 1 : page = "events_group_upcoming";  break;
				default: page = "events_group_unknown";
			}
			AnalyticsTracker.logSelectContent("event_group", page, pagerAdapter.getPageTitle(viewPager.getCurrentItem()).toString());
			logInitialContent = false;
		}
	}

	public final class EventsPagerAdapter extends G_2
	{
		public EventsPagerAdapter(FragmentManager fm) { super(fm); }

		@Override
		public int getCount()
		{
			// A second tab is enabled by a resource flag
			if (getResources().getBoolean(R.bool.events_tab_two_enabled))
				return 2;
			return 1;
		}

		@Override
		public Fragment a(int position)
		{
			// Position 1 maps to list type 1 and every other position to 0, so the type only takes
			// those two values.
			final int tabValue = position != 1
					? 0
					: 1;
			Fragment fragment = new EventListFragment();
			Bundle args = new Bundle();
			args.putInt("dk.jaldedex.event_list_type", tabValue);
			fragment.Y(args);
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			// getCount returns at most 2, so only positions 0 and 1 occur; any other position
			// yields an empty title.
			switch (position)
			{
				case 0:
					return EventsActivity.this.getString(R.string.events_tab_past);

				case 1:
					return EventsActivity.this.getString(R.string.events_tab_coming_up);
			}
			return "";
		}
	}
}
