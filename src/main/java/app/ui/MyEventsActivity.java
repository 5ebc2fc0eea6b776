/*
 * Shows the user's events in two tabs, open and registered, each a MyEventsFragment in a ViewPager
 * with a sliding tab strip. The profile is loaded when the activity object is constructed, before
 * onCreate runs. Page selections are logged through AnalyticsTracker, and onResume logs the first
 * visible tab once, using the inherited logInitialContent flag. Both creation and resume show a
 * no-network alert when the network is unavailable.
 */
package app.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import app.model.Profile;
import app.util.AnalyticsTracker;
import app.util.DimensionUtils;
import dk.jaldedex.common.R;

/**
 * Tabbed my events list view
 */
@SuppressWarnings("ConstantConditions")
public final class MyEventsActivity extends BaseActivity2 {

    public ViewPager viewPager;
    public MyEventsPagerAdapter pagerAdapter;

    /**
     * Because Profile.load() runs in the constructor, it happens before every lifecycle callback,
     * including onCreate.
     */
    public MyEventsActivity() {
        // load active profile
        Profile.load();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the activity_events_tabs layout, so the pager and tabs ids are the same ones
        // EventTabsActivity uses.
        this.setupToolbarLayout(R.layout.activity_events_tabs);
        int xId = R.string.events_title;        // default title
        setTitleIfEmpty(xId);

        // init view pager fragment
        this.pagerAdapter = new MyEventsPagerAdapter(getSupportFragmentManager());
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public final void onPageScrollStateChanged(int arg0) { }

            @Override
            public final void onPageSelected(int arg0) {
                final String contentType;
                // Index 0 maps to "my_events_group_open" and 1 to "my_events_group_registered";
                // onResume uses the same mapping.
                switch (arg0) {
                    case 0:
                        contentType = "my_events_group_open"; break;
                    case 1:
                        contentType = "my_events_group_registered"; break;
                    default:
                        contentType = "my_events_group_unknown";
                }

                final String title = pagerAdapter.getPageTitle(arg0).toString();
                AnalyticsTracker.logSelectContent("my_events_group", contentType, title);
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
        });

        // tabs host
        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
        tabs.setViewPager(this.viewPager);
        tabs.setTextSize(DimensionUtils.toPixels(15));
        tabs.setDividerColorResource(R.color.tab_strip_divider_bg);
        tabs.setUnderlineColorResource(R.color.tab_strip_underline);
        tabs.setUnderlineHeight(1);
        tabs.setIndicatorColorResource(R.color.tab_strip_indicator);

        // This check runs only on a fresh start; onResume checks again on every resume.
        if (savedInstanceState == null) {
            if (!isNetworkAvailable()) {
                showAlert(R.string.app_no_network_alert, R.string.dlg_no_network, "app_no_network_alert");
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (!isNetworkAvailable()) {
            showAlert(R.string.app_no_network_alert, R.string.dlg_no_network, "app_no_network_alert");
        }

        // onCreate leaves the flag as inherited, so when it is set the first resume logs the
        // current tab and then clears it. Later tab switches are logged by onPageSelected.
        if (this.logInitialContent) {
            final int position = this.viewPager.getCurrentItem();

            final String contentType;
            switch (position) {
                case 0: contentType = "my_events_group_open"; break;
                case 1: contentType = "my_events_group_registered"; break;
                default: contentType = "my_events_group_unknown";
            }

            final String title = this.pagerAdapter.getPageTitle(position).toString();
            AnalyticsTracker.logSelectContent("my_events_group", contentType, title);
            this.logInitialContent = false;
        }
    }

    /**
     * FragmentStatePagerAdapter destroys pages that leave the pager's range and keeps only their
     * saved state, so getItem can be called again for the same position.
     */
    public final class MyEventsPagerAdapter extends FragmentStatePagerAdapter {
    	
        public MyEventsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
        public final CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return getString(R.string.tab_open);
                case 1: return getString(R.string.tab_registered);
            }
            // Any position beyond the two tabs gets the title "unknown".
            return "unknown";
        }

        @Override
        public final int getCount() {
            // The count is fixed at two, so this adapter never reaches the default branches of the
            // switches.
            return 2;
        }

        @Override
        public final Fragment getItem(int position) {
            // Position and type differ: position 0 (open) asks for type 2, position 1 (registered)
            // for type 1, and any other position for type 0.
            final int type;
            switch (position) {
                case 0:
                    type = 2; break;
                case 1: 
                    type = 1; break;
                default:
                    type = 0;
            }

            final Fragment fragment = new MyEventsFragment();
            final Bundle args = new Bundle();
            // The type reaches the fragment under the "dk.jaldedex.event_type" key.
            args.putInt("dk.jaldedex.event_type", type);
            fragment.setArguments(args);
            
            return fragment;
        }
    }
}
