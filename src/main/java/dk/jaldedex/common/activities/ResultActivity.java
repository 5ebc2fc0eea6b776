/*
 * Shows race results for one event in a tabbed pager. Event configuration comes from app-wide
 * state, or failing that from a parsed XML file. onCreate calls loadEventData before anything
 * reads selectedEvent or eventInfo, then builds the pager and tab strip, and may start an
 * event-info load built in q whose result arrives in s. s stores the first returned entry as the
 * selected event, shared through App.eventConfig, may open a participant screen, and notifies the
 * pager. The pager's getItemPosition refreshes each live ResultsFragment in place rather than
 * replacing it. An auto-refresh countdown redraws the leaderboard's top entry on each tick,
 * reloads data when it ends, and is stopped in onStop.
 */
package dk.jaldedex.common.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.ui.BaseActivity2;
import app.ui.NoOpClickListener;
import app.ui.ResultLinkClickListener;
import app.ui.ResultsFragment;
import app.ui.ShareImageCallback2;
import app.ui.ImageDownloadCallback;

import app.model.AppConfig;
import app.model.BitmapDownloadTask;
import app.model.Event2;
import app.model.Event3;
import app.model.EventXmlParser;
import app.model.Participant;
import app.model.RaceTracker;
import app.model.Results;
import app.model.ResultsLoader3;
import app.model.Settings;

import app.util.AnalyticsTracker;
import app.util.DateUtils;

import app.util.StringUtils;
import app.menu.MenuHelper;
import app.util.IntentFactory;
import app.util.DimensionUtils;

/**
 * Implements q, s and l of l0.a_2.a_3, so this activity is what gets passed as the callback in the
 * calls made with id 0.
 */
public class ResultActivity extends BaseActivity2 implements l0.a_2.a_3
{
	public static final int INITIAL_PAGE = 0;

	/**
	 * Settings plus the list of event entries; set by loadEventData and read by the URL builder,
	 * the timers and the pager adapter.
	 */
	public Results eventInfo;
	/**
	 * Event whose results are shown; every assignment in this class that follows a load or a
	 * selection also writes App.eventConfig, so other screens see the same event.
	 */
	public Event2 selectedEvent;
	/**
	 * Found once the menu is inflated and null before that, which setMenuProgress and isLoading
	 * both allow for.
	 */
	public MenuItem refreshMenuItem;
	public ResultPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	/**
	 * Null when no countdown runs; startAutoRefresh cancels the previous one first, so at most one
	 * is active.
	 */
	public CountDownTimer autoRefreshTimer = null;
	/**
	 * While non-null, the search action opens nothing; it is cancelled and cleared on stop and
	 * when the splash is closed.
	 */
	public CountDownTimer splashTimer = null;
	/**
	 * From the launching intent; when above zero, s opens that participant's screen after data
	 * arrives and resets it to 0 so this happens once.
	 */
	public int participantId = 0;
	public int eventId = 0;
	/**
	 * Pending message from the intent; shown here only when no participant screen will open,
	 * otherwise handed on to that screen.
	 */
	public String message = null;
	public String messageTitle = null;
	/**
	 * False on the first successful load and true after it, because s copies the old eventLoaded
	 * into it; getItemPosition rebuilds the pages fully only while it is false.
	 */
	public boolean eventChanged = false;
	/**
	 * Picks the shorter URL and the progress dialog in q until event info has arrived once.
	 */
	public boolean eventLoaded = false;


	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(null);

		if (this.getResources().getBoolean(R.bool.has_splash_ad)) setupToolbarLayout(R.layout.toolbar_extended);
		else setupToolbarLayout(R.layout.toolbar_tabbed);

		// Extras are optional; without them eventId and participantId stay 0, so loadEventData
		// falls back to App.getSelectedEventId and no participant screen opens.
		Bundle data = getIntent().getExtras();
		if (data != null)
		{
			message = data.getString("dk.jaldedex.message");
			messageTitle = data.getString("dk.jaldedex.message_title");
			eventId = data.getInt("dk.jaldedex.event_id", 0);
			participantId = data.getInt("dk.jaldedex.extra_participant_id", 0);
		}

		// Everything below reads selectedEvent, so a NullPointerException while loading event data
		// closes the activity instead of continuing.
		try
		{
			loadEventData();
		}
		catch (NullPointerException e)
		{
			finish();
			return;
		}

		// Only an event with no sessions gets this call with id 0 and this activity as callback,
		// which is the path into q and s.
		if (selectedEvent.sessions.size() == 0) l0.a_2.a(this).e(0, null, this);

		setTitleIfEmpty(R.string.res_title_results);
		if (this.getResources().getBoolean(R.bool.show_event_name))
		{
			if (toolbar != null) getSupportActionBar().u(selectedEvent.title);
			else
			{
				final g.a_2 actionBar = getSupportActionBar();
				if (actionBar != null) actionBar.u(selectedEvent.title);
			}
		}

		// The adapter reads selectedEvent and eventInfo in getItem and getCount, so it must be
		// created after loadEventData has set both.
		pagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.result_pager);
		viewPager.setAdapter(pagerAdapter);
		// With at most three pages, keeping two on each side alive keeps every tab created, so a
		// data change can refresh all of them through getItemPosition.
		viewPager.setOffscreenPageLimit(2);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			public void onPageScrollStateChanged(final int position) {}
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {}

			// Maps the tab index to an analytics group; any index past 2 is logged as unknown.
			// onResume repeats the same mapping.
			public void onPageSelected(final int position)
			{
				String groupName;
				switch (position)
				{
				case 0:
					groupName = "results_group_leaderboard";
					break;
				case 1:
					groupName = "results_group_favorites";
					break;
				case 2:
					groupName = "results_group_national";
					break;
				default:
					groupName = "results_group_unknown";
				}
				AnalyticsTracker.logSelectContent("results_group", groupName, pagerAdapter.getPageTitle(position).toString());
			}
		});

		final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.result_tabs);
		tabs.setAllCaps(getResources().getBoolean(R.bool.tab_titles_allCaps));
		tabs.setViewPager(viewPager);
		tabs.setTextSize(DimensionUtils.dpToPx(15));
		tabs.setDividerColorResource(R.color.divider_color);
		tabs.setUnderlineColorResource(R.color.result_tab_underline_color);
		tabs.setUnderlineHeight(1);
		tabs.setIndicatorColorResource(R.color.result_tab_indicator);

		// Shown only when the build enables it and the event has a non-empty artist name; the
		// positive button is handled by ResultLinkClickListener.
		if (this.getResources().getBoolean(R.bool.show_sell_banner) && selectedEvent.artistName.length() > 0)
		{
			final AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setMessage(getString(R.string.res_sell_banner)).setTitle(getString(R.string.res_sell_banner_title))
			.setPositiveButton(getString(R.string.btn_result), new ResultLinkClickListener(this))
			.setNegativeButton(getString(R.string.btn_close), new NoOpClickListener());
			builder.show();
		}

		// With a participant id set, s forwards the message to the participant screen instead;
		// clearing it here keeps it from being shown twice.
		if (message != null && participantId == 0)
		{
			showAlertDialog(StringUtils.orDefault(messageTitle, getString(R.string.app_info_title)), message, "pending_message");
			message = null;
			messageTitle = null;
		}

		// Startup alerts run only on a fresh start, not when the activity is recreated with saved
		// state.
		if (savedInstanceState == null)
		{
			if (!isNetworkAvailable()) showAlert(R.string.app_no_network_title, R.string.app_no_network_message, "app_no_network_alert");
			else if (selectedEvent == null || selectedEvent.eventId == 0) showAlert(R.string.results_no_participants_title, R.string.results_no_participants_message, "results_no_participants_alert");
			else if (selectedEvent.eventId > 0)
			{
				// Starts at 100 so that, if the package lookup fails, 100 is compared with the
				// limit. Example: versionCode 42 and limit 50 show the wrong-version alert;
				// versionCode 60 shows nothing.
				int minVersion = 100;
				try
				{
					final PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
					minVersion = info.versionCode;
				}
				catch (PackageManager.NameNotFoundException e)
				{
				}
				if (minVersion < eventInfo.settings.limit)
					showAlert(R.string.app_wrong_version_title, R.string.app_wrong_version_message, "app_wrong_version");
			}
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration config)
	{
		super.onConfigurationChanged(config);

		if (getResources().getBoolean(R.bool.show_event_name))
		{
			if (toolbar != null) getSupportActionBar().u(selectedEvent.title);
			else
			{
				final g.a_2 actionBar = getSupportActionBar();
				if (actionBar != null) actionBar.u(selectedEvent.title);
			}
		}

		// With more than one entry, landscape clears the title and portrait restores the event
		// title; with one entry the title set above stays in both.
		if (getResources().getBoolean(R.bool.show_event_name))
		{
			switch (config.orientation)
			{
			case Configuration.ORIENTATION_PORTRAIT:
				if (eventInfo.entries.size() > 1) getSupportActionBar().u(selectedEvent.title);
				break;
			case Configuration.ORIENTATION_LANDSCAPE:
				if (eventInfo.entries.size() > 1) getSupportActionBar().u(null);
				break;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		getMenuInflater().inflate(R.menu.results, menu);
		MenuHelper.prepareMenu(this, menu);

		// Scans every registered entry to decide whether the reload item should show progress when
		// the menu is rebuilt; the first entry passing all three field checks ends the scan.
		refreshMenuItem = menu.findItem(R.id.action_reload);
		final q.i_2<l0.b_2.a_2> loaders = l0.a_2.a(this).b.c;
		final int N = loaders.e();
		boolean isPending = false;
		for (int i = 0; i < N; ++i)
		{
			final l0.b_2.a_2 loader = loaders.f(i);
			if (loader.c > 0 && loader.p != null && !loader.p.c)
			{
				isPending = true;
				break;
			}
		}
		// Reload item shows the progress view or its normal icon, matching the scan result.
		setMenuProgress(isPending);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// The reload button counts as an interactive refresh; auto-refresh and onRestart pass
		// false.
		if (item.getItemId() == R.id.action_reload) refreshData(true);
		else if (item.getItemId() == R.id.action_search)
		{
			// Checks run in order: splash active, no network, no real event; only when all pass
			// does the search screen open.
			if (splashTimer != null) return super.onOptionsItemSelected(item);
			else if (!isNetworkAvailable()) showAlert(R.string.app_no_network_title, R.string.app_no_network_message, "app_no_network_alert");
			else if (selectedEvent == null || selectedEvent.eventId == 0) showAlert(R.string.results_no_participants_title, R.string.results_no_participants_message, "results_no_participants_alert");
			else {
				Intent intent = new Intent(getApplicationContext(), SearchParticipantActivity.class);
				intent.putExtra("dk.jaldedex.navigation.drawer", false);
				startActivity(intent);
			    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				AnalyticsTracker.logSelectContent("results_search", "results_search", "Search Results");
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();

		// Coming back to the activity: without network only the countdown is armed; with network
		// the data reloads at once, non-interactively.
		if (!isNetworkAvailable()) startAutoRefresh();
		else refreshData(false);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Logs the visible tab once, then clears the flag so later resumes log nothing.
		if (pagerAdapter != null && logInitialContent)
		{
			String groupName;
			int position = viewPager.getCurrentItem();
			switch (position)
			{
			case 0:
				groupName = "results_group_leaderboard";
				break;
			case 1:
				groupName = "results_group_favorites";
				break;
			case 2:
				groupName = "results_group_national";
				break;
			default:
				groupName = "results_group_unknown";
			}
			AnalyticsTracker.logSelectContent("results_group", groupName, pagerAdapter.getPageTitle(viewPager.getCurrentItem()).toString());
			logInitialContent = false;
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Stops both timers so no refresh or splash callback runs while the activity is not
		// visible.
		stopAutoRefresh();
		if (splashTimer != null) splashTimer.cancel();
		splashTimer = null;
	}

	/**
	 * Close-button handler: hides the splash view and cancels its timer.
	 */
	public void onSplashCloseButtonClick(View view)
	{
		final RelativeLayout splash = (RelativeLayout) findViewById(R.id.splash_background);
		splash.setVisibility(View.GONE);
		if (splashTimer != null) splashTimer.cancel();
		splashTimer = null;
	}

	@Override
	public m0.b_2 q(final int id)
	{
		// Progress dialog only for the first load; later reloads show progress through the menu
		// item.
		if (!eventLoaded) showProgress(getString(R.string.progress_updating_event));
		Results eventInfo = this.eventInfo;
		Event2 eventData = selectedEvent;
		int selEventId = eventData.eventId;
		String url;
		// A featured event that has loaded once adds fullinfo=true; otherwise the plain query.
		// Example: event 7 gives base URL followed by &method=eventinfo&eventid=7.
		if (!eventData.featured || !eventLoaded) url = String.format("%s&method=eventinfo&eventid=%d", eventInfo.settings.buildBaseUrl(), selEventId);
		else url = String.format("%s&method=eventinfo&eventid=%d&fullinfo=true", eventInfo.settings.buildBaseUrl(), selEventId);

		return new ResultsLoader3(this, url);
	}

	@Override
	public void s(final m0.b_2 loader, final Object result)
	{
		// Counts as data only with at least one entry whose sessions list is non-empty; anything
		// else, including null, goes to the alert branch below.
		final Results data = (Results) result;
		boolean gotData = false;
		if (data != null && data.entries.size() > 0 && data.entries.get(0).sessions.size() > 0)
		{
			gotData = true;
			selectedEvent = data.entries.get(0);
			// Because eventChanged takes the old eventLoaded, the one-time work below (map call,
			// image downloads) runs only on the first successful load.
			eventChanged = eventLoaded;
			eventLoaded = true;
			selectedEvent = data.entries.get(0);
			App.eventConfig = selectedEvent;
			if (!eventChanged)
			{
				if (this.getResources().getBoolean(R.bool.featured_event_map) && selectedEvent.featured)
				{
					Bundle args = getIntent().getExtras();
					// Map-enabled builds with a featured event restart the id 0 call using the
					// intent's extras.
					l0.a_2.a(this).f(0, args, this);
				}
				// Each download is started only when its source string is non-empty; the pricing
				// one goes to ShareImageCallback2, the splash one to ImageDownloadCallback.
				if (selectedEvent.pricing != null && selectedEvent.pricing.title.length() > 0)
				{
					final BitmapDownloadTask task = new BitmapDownloadTask(selectedEvent.pricing.title, null, new ShareImageCallback2(this));
					task.execute();
				}
				if (this.getResources().getBoolean(R.bool.has_splash_ad) && selectedEvent.sourceTag.length() > 0)
				{
					final BitmapDownloadTask task = new BitmapDownloadTask(selectedEvent.sourceTag, null, new ImageDownloadCallback(this));
					task.execute();
				}
			}
		}
		// The participant screen opens only after usable data and only if the event has sessions;
		// the id travels in the participant's categoryId.
		if (gotData && participantId > 0)
		{
			if (selectedEvent.sessions.size() > 0)
			{
				final Participant participant = new Participant();
				participant.categoryId = participantId;
				final Intent intent = IntentFactory.create(getApplicationContext(), ParticipantActivity.class);
				intent.putExtra("dk.jaldedex.extra_participant_data", participant);
				if (message != null)
				{
					intent.putExtra("dk.jaldedex.message", message);
					if (messageTitle != null) intent.putExtra("dk.jaldedex.message_title", messageTitle);
				}
				// The event_map extra depends on build flags: on sale with a ticket plan for one,
				// featured for the other; with neither flag no extra is added.
				if (getResources().getBoolean(R.bool.has_nofc_banner)) intent.putExtra("dk.jaldedex.event_map", selectedEvent.saleFlag > 0 && selectedEvent.ticketPlan != null);
				else if (getResources().getBoolean(R.bool.featured_event_map)) intent.putExtra("dk.jaldedex.event_map", selectedEvent.featured);
				startActivity(intent);
			    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
				// Cleared so later loads neither reopen the participant screen nor resend the
				// message.
				participantId = 0;
				message = null;
				messageTitle = null;
			}
			else participantId = participantId;
		}
		// On success the pager re-checks each page through getItemPosition. On failure progress
		// stops and the event date picks the alert: a positive seconds value posts 200, anything
		// else 300.
		if (gotData) pagerAdapter.notifyDataSetChanged();
		else
		{
			setMenuProgress(false);
			final long d = DateUtils.dateToUnixSeconds(selectedEvent.date);
			if (d > 0) messageHandler.sendEmptyMessage(200);
			else messageHandler.sendEmptyMessage(300);
		}
	}

	/**
	 * Only refreshes the pages, so fragments drop back to the current event data.
	 */
	@Override
	public void l(final m0.b_2 loader)
	{
		pagerAdapter.notifyDataSetChanged();
	}

//////////

	public void refreshData(final boolean interactive)
	{
		// Acts on the page on screen only. Without network it alerts, arms the countdown and stops
		// the page's refreshing indicator; with a real event it reloads that page; otherwise it
		// just stops the indicator.
		final ResultsFragment current = (ResultsFragment) pagerAdapter.findPageFragment(viewPager);
		if (!isNetworkAvailable()) // No network
		{
			showAlert(R.string.app_no_network_title, R.string.app_no_network_message, "app_no_network_alert");
			startAutoRefresh();
			if (current != null && current.refreshLayout != null) current.refreshLayout.setRefreshing(false);
		}
		else if (selectedEvent != null && selectedEvent.eventId > 0)
		{
			if (current != null) current.reloadResults(false, interactive);
		}
		else if (current != null && current.refreshLayout != null) current.refreshLayout.setRefreshing(false);
	}

	/**
	 * Arms a countdown of the configured duration plus 500 ms that ticks every refreshDelay ms.
	 * Example: timeout 30000 gives 30500; the tick right at start reports about 30500 ms left,
	 * which fails the check in onTick, so no work runs then.
	 */
	public void startAutoRefresh()
	{
		stopAutoRefresh();
		Settings settings = eventInfo.settings;
		// Fast mode takes sleepMs as the duration, otherwise timeout.
		int duration = (settings.fastMode) ? settings.sleepMs : settings.timeout;
		int interval = settings.refreshDelay;
		// A zero or negative duration, or an event that isActiveOn rejects, leaves no countdown
		// running, since the old one was already stopped above.
		if (duration <= 0 || !selectedEvent.isActiveOn("")) return;
		duration += 500;
		autoRefreshTimer = new CountDownTimer(duration, interval)
		{
			public void onTick(long millisUntilFinished)
			{
				// Settings are read again on each tick, so a change made between ticks applies to
				// the next one.
				Settings settings = eventInfo.settings;
				int duration = (settings.fastMode) ? settings.sleepMs : settings.timeout;
				if (millisUntilFinished < duration)
				{
					ResultsFragment current = (ResultsFragment) pagerAdapter.findPageFragment(viewPager);
					if (current != null && current.results != null)
					{
						final RaceTracker data = current.results;
						// Update winner time
						if (data.preloaded && data.entries.size() > 0)
						{
							Participant top = data.entries.get(0);
							// State 2: participant is still running
							if (top.result.getState() == 2 && top.result.splits != null)
							{
								top.result.splits.startTime = -DateUtils.calendarToUnixSeconds(top.result.startTime) - top.result.splits.updatedTime;
								if (top.result.splits.startTime > 0 && top.result.splits.score > 0.0)
								{
									// Division truncated to a whole number gives the progress level. For example, 120
									// s elapsed with a score of 400 gives 120000 / 400 = 300. The
									// guard keeps this from running when elapsed time or score is
									// zero or negative.
									top.result.splits.level = (int) (top.result.splits.startTime*1000 / top.result.splits.score);
								}
								// Level is capped by the stage's flags value: once reached, it is
								// set 5 below and pinned. Example: flags 100 and level 300 give
								// level 95.
								Event3 stage = data.session.findSession(top.fieldB);
								if (stage != null && top.result.splits.level >= stage.flags)
								{
									top.result.splits.level = stage.flags - 5;
									top.result.splits.pinned = true;
								}
							}
						}
						// Only the leaderboard page (type 10) is redrawn on ticks. splitIndex 0
						// means no filter; splitIndex 2 takes the label of stage 1 in the selected
						// session.
						if (current.adapter != null && current.pageType == 10)
						{
							String splitFilter = null;
							if (current.splitIndex > 0 && current.distanceIndex < current.eventData.sessions.size())
							{
								Event3 session = current.eventData.sessions.get(current.distanceIndex);
								splitFilter = session.stages.get(current.splitIndex-1).label;
							}
							// The first entry is passed as the user only when its result has
							// notes.
							final Participant user = (data.entries.size() > 0 && data.entries.get(0).result.notes != null) ? data.entries.get(0) : null;
							current.adapter.reload(data.entries, current.eventData, splitFilter, false, user);
						}
					}
				}
			}
			// The end of the countdown starts a normal, non-interactive reload.
			public void onFinish()
			{
				refreshData(false);
			}
		};
		autoRefreshTimer.start();
	}

	public void stopAutoRefresh()
	{
		if (autoRefreshTimer != null) autoRefreshTimer.cancel();
		autoRefreshTimer = null;
	}

	// Whether a results load is running: its progress shows in the menu until it ends.
	public boolean isLoading()
	{
		return refreshMenuItem != null && refreshMenuItem.getActionView() != null;
	}

	// Shows a text in the empty list of the page on screen, e.g. while its results load.
	public void setEmptyText(final String text)
	{
		final ResultsFragment current = (ResultsFragment) pagerAdapter.findPageFragment(viewPager);
		final View empty = (current != null && current.listView != null) ? current.listView.getWrappedList().getEmptyView() : null;
		final View emptyText = (empty != null) ? empty.findViewById(R.id.emptyText) : null;
		// The favourites page with none stored asks nothing: it shows its empty state, not a load
		final boolean nothingToAsk = current != null && current.pageType == 13 && current.loader != null && current.loader.url.length() == 0;
		if (emptyText instanceof android.widget.TextView) ((android.widget.TextView) emptyText).setText(nothingToAsk ? getString(R.string.no_favorites) : text);
	}

	/**
	 * isLoading reads the action view set here. Turning progress off also calls dismissProgress
	 * with 250.
	 */
	public void setMenuProgress(final boolean enable)
	{
		if (refreshMenuItem != null)
		{
			if (enable) refreshMenuItem.setActionView(R.layout.action_progress);
			else refreshMenuItem.setActionView(null);
		}
		if (!enable) dismissProgress(250);
	}

	/**
	 * App data comes first; the XML is parsed only when App has none, and a config file named
	 * event_data.xml wins over the raw config resource.
	 */
	public void loadEventData()
	{
		eventInfo = App.getEventData();
		selectedEvent = App.eventConfig;
		if (eventInfo == null)
		{
			// Any parse or I/O failure is swallowed, leaving eventInfo null so the check below
			// fails and onCreate finishes the activity.
			try
			{
				final SAXParser sp = SAXParserFactory.newInstance().newSAXParser();
				final XMLReader xr = sp.getXMLReader();
				final EventXmlParser parser = new EventXmlParser();
				xr.setContentHandler(parser);
				final InputStream configXml = AppConfig.openConfigFile(this, "event_data.xml");
				final InputStream configIn = (configXml != null) ? configXml : getResources().openRawResource(R.raw.config);
				// The opened stream is closed even when parsing throws.
				try
				{
					xr.parse(new InputSource(configIn));
				}
				finally
				{
					configIn.close();
				}
				eventInfo = parser.raceData;
			}
			catch (final Exception e)
			{
			}
		}
		StringUtils.checkNotNull(eventInfo, "Invalid event info");

		if (selectedEvent == null)
		{
			// An event id from the intent takes priority over the app-wide selection.
			int selEventId = (eventId > 0) ? eventId : App.getSelectedEventId();
			selectedEvent =  eventInfo.findEntry(selEventId);

			// Couldn't find the selected event, find one that's nearest in time.
			if (selectedEvent == null)
			{
				final ArrayList<Event2> list = eventInfo.entries;
				long minDist = Long.MAX_VALUE;
				// One entry is taken whatever its date. Otherwise the entry closest to now, past
				// or future, wins, and on a tie the earlier one in the list stays because the
				// comparison is strict.
				if (list.size() == 1) selectedEvent = list.get(0);
				else
				{
					final Calendar now = new GregorianCalendar();
					final Calendar date = new GregorianCalendar();

					for (Event2 info : list)
					{
						date.setTime(info.date);
						// Difference in ms, truncated toward zero to whole seconds: 90500 ms
						// becomes 90000, and -90500 becomes -90000 before the sign is dropped.
						long dist = (date.getTimeInMillis() - now.getTimeInMillis())/1000*1000;
						if (dist <= 0) dist = -dist;
						if (dist < minDist)
						{
							selectedEvent = info;
							minDist = dist;
						}
					}
				}
			}
			// Shared so the next loadEventData call and other screens start from this event.
			App.eventConfig = selectedEvent;
		}
		StringUtils.checkNotNull(selectedEvent, "Invalid event data");
	}

	/**
	 * index points into eventInfo.entries, which has the same order as getEventNames. An event
	 * without sessions is fetched again; one with sessions gets a fresh adapter and rebuilt tabs.
	 */
	public void selectEvent(final int index)
	{
		selectedEvent = eventInfo.entries.get(index);
		App.eventConfig = selectedEvent;
		// Reset so the next getItemPosition pass does the full rebuild for the new event.
		eventChanged = false;
		getSupportActionBar().u(selectedEvent.title);
		if (selectedEvent.sessions.size() == 0)
		{
			// Cleared so q asks without fullinfo and s treats the result as a first load.
			eventLoaded = false;
			l0.a_2.a(this).f(0, null, this);
		}
		else
		{
			pagerAdapter = null;
			viewPager.setAdapter(null);
			pagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// The tab strip is bound to the pager again and refreshed so its titles match the new
			// adapter.
			final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.result_tabs);
			tabs.setAllCaps(getResources().getBoolean(R.bool.tab_titles_allCaps));
			tabs.setViewPager(viewPager);
			tabs.notifyDataSetChanged();
			pagerAdapter.notifyDataSetChanged();
		}
	}

	public String [] getEventNames()
	{
		// Titles in entry order, so a spinner position equals an index into eventInfo.entries.
		final int size = eventInfo.entries.size();
		final String [] eventNames = new String [size];
		for (int i = 0; i < size; ++i)
			eventNames[i] = eventInfo.entries.get(i).title;
		return eventNames;
	}

/////////

	public final Handler messageHandler = new Handler(new Handler.Callback()
	{
		// Codes 200 and 300 are posted by s after a failed load; any other code returns false.
		public boolean handleMessage(Message msg)
		{
			switch (msg.what) {
			case 200:
				showAlert(R.string.results_no_participants_title, R.string.results_no_participants_message, "results_no_participants_alert");
				return true;
			case 300:
				showAlert(R.string.app_config_title, R.string.app_config_message, "events_config_error");
				return true;
			}
			return false;
		}
	});

	/**
	 * Pages are ResultsFragment instances told apart by a page type. Every path through
	 * getItemPosition keeps existing fragments and updates them in place, so notifyDataSetChanged
	 * refreshes pages without recreating them.
	 */
	public final class ResultPagerAdapter extends FragmentPagerAdapter
	{
		public final FragmentManager fragmentManager;

		public ResultPagerAdapter(final FragmentManager fm)
		{
			// Behaviour 0 of FragmentPagerAdapter is BEHAVIOR_SET_USER_VISIBLE_HINT. fm is kept
			// because findPageFragment looks pages up in it.
			super(fm, 0);
			this.fragmentManager = fm;
		}

		@Override
		public CharSequence getPageTitle(final int position)
		{
			// Positions past 2 get an empty title.
			if (getResources().getBoolean(R.bool.has_two_tabs))
			{
				switch (position)
				{
				case 0: return getString(R.string.label_men);
				case 1: return getString(R.string.label_women);
				case 2: return getString(R.string.tab_favorites);
				}
			}
			else
			{
				switch (position)
				{
				case 0: return getString(R.string.tab_leaderboard);
				case 1: return getString(R.string.tab_favorites);
				case 2: return "DM";
				}
			}
			return "";
		}

		@Override
		public Fragment getItem(final int position)
		{
			// Two-tab builds map positions 0 to 2 to types 11, 12, 13; others to 10, 13, 14. Type
			// 13 is the favourites page in both, which setEmptyText relies on.
			int pageType = 0;
			if (getResources().getBoolean(R.bool.has_two_tabs))
			{
				switch (position)
				{
				case 0: pageType = 11; break;
				case 1: pageType = 12; break;
				case 2: pageType = 13; break;
				}
			}
			else
			{
				switch (position)
				{
				case 0: pageType = 10; break;
				case 1: pageType = 13; break;
				case 2: pageType = 14; break;
				}
			}
			// Index of the selected event in eventInfo.entries, or 0 if no entry has its id; the
			// fragment receives it in its arguments.
			int eventIndex = 0;
			int eventId = selectedEvent.eventId;
			for (int i = 0; i < eventInfo.entries.size(); ++i)
			{
				if (eventInfo.entries.get(i).eventId == eventId)
				{
					eventIndex = i;
					break;
				}
			}

			Fragment fragment = new ResultsFragment();
			final Bundle args = new Bundle();
			args.putInt("dk.jaldedex.page", pageType);
			args.putInt("dk.jaldedex.event_index", eventIndex);
			fragment.setArguments(args);
			Log.d("DEBUG", String.format("Created ResultFragment: %d", pageType));
			return fragment;
		}

		@Override
		public int getCount()
		{
		    // Two-tab builds always have three pages; otherwise the third exists only when the
		    // first session has runners.
		    if (getResources().getBoolean(R.bool.has_two_tabs)) return 3;
		    else if (selectedEvent.sessions.size() > 0 && selectedEvent.sessions.get(0).runners.size() > 0) return 3;
			else return 2;
		}

		@Override
		public int getItemPosition(final Object object)
		{
			// The pager calls this for each live fragment after notifyDataSetChanged; the fragment
			// is updated here, and POSITION_UNCHANGED keeps it in place.
			ResultsFragment current = (ResultsFragment) object;
		    // First load for the event: rebind event, spinners and selections, then reload. Later
		    // loads only swap the event data and update the buttons.
		    if (!eventChanged)
			{
				final Event2 event = selectedEvent;
				final Results info = eventInfo;
				int eventId = event.eventId;
				int eventIndex = 0;
				for (int i = 0; i < info.entries.size(); ++i)
				{
					if (info.entries.get(i).eventId == eventId)
					{
						eventIndex = i;
						break;
					}
				}
				// Fragments failing the x() check are left as they are.
				if (current.x())
				{
					current.eventData = event;
					current.eventIndex = eventIndex;
					if (current.eventSpinner != null)
					{
						ArrayAdapter<String> eventAdapter = current.new EventAdapter(current.activity, current.activity.getEventNames());
						eventAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
						current.eventSpinner.setAdapter(eventAdapter);
						current.eventSpinner.setSelection(current.eventIndex);
					}
					if (current.pageType == 10 || current.pageType == 14)
					{
						// Leaderboard and type 14 pages reset distance, category and split to
						// their first choices; the categories are session details for type 10 and
						// session extras for type 14.
						current.distanceIndex = 0;
						if (current.distanceSpinner != null)
						{
							ArrayAdapter<String> distAdapter = new ArrayAdapter<String>(current.activity, R.layout.spinner_item, current.eventData.getSessionNames());
							distAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							current.distanceSpinner.setAdapter(distAdapter);
						}
						if (current.categorySpinner != null)
						{
							current.categoryIndex = 0;
							final ArrayList<String> categories = (current.pageType == 10) ?
									current.eventData.getSessionDetails(current.distanceIndex) : current.eventData.getSessionExtras(current.distanceIndex);
							final ArrayAdapter<?> catAdapter = current.new CategoryAdapter(current.activity, categories);
							catAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							current.categorySpinner.setAdapter(catAdapter);
						}
						if (current.splitSpinner != null)
						{
							current.splitIndex = 0;
							final ArrayAdapter<?> splitAdapter = current.new SplitAdapter(current.activity, current.eventData.getSessionTicketNames(current.distanceIndex));
							splitAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
							current.splitSpinner.setAdapter(splitAdapter);
						}
					}
					// Runs after the selections above are reset, so the loaded results match them.
					current.reloadResults(true, true);
					if (current.getResources().getBoolean(R.bool.has_nofc_banner) && current.mapButton != null)
					{
						// saleFlag above 0 enables the button; above 1, with the first session's
						// end date converting to a negative value, it reads pre-sale, otherwise
						// buy. Zero or less disables it as closed.
						if (current.eventData.saleFlag > 0)
						{
							current.mapButton.setEnabled(true);
							if (current.eventData.saleFlag > 1 && DateUtils.dateToUnixSeconds(current.eventData.sessions.get(0).endDate) < 0)
								current.mapButton.setText(R.string.btn_pre_sale);
							else current.mapButton.setText(R.string.btn_buy);
						}
						else
						{
							current.mapButton.setEnabled(false);
							current.mapButton.setText(R.string.btn_sale_closed);
						}
					}
					else if (current.getResources().getBoolean(R.bool.featured_event_map))
					{
						// A featured event shows the overlay; on the favourites page the buy
						// button is enabled only when the event has ticket holders.
						if (current.eventData.featured && current.overlayView != null) current.overlayView.setVisibility(View.VISIBLE);
						if (current.pageType == 13 && current.mapButton != null)
						{
							current.mapButton.setEnabled(current.eventData.hasTicketHolders());
							current.mapButton.setText(R.string.btn_buy);
						}
					}
				}
			}
		    else if (current.x())
	    	{
				// Later loads replace only the event data and the sale or map state; spinners and
				// selections stay as the user left them.
				final Event2 event = selectedEvent;
				current.eventData = event;
				if (current.getResources().getBoolean(R.bool.has_nofc_banner))
				{
					if (current.eventData.saleFlag > 0)
					{
						current.mapButton.setEnabled(true);
						if (current.eventData.saleFlag > 1 && DateUtils.dateToUnixSeconds(current.eventData.sessions.get(0).endDate) < 0)
							current.mapButton.setText(R.string.btn_pre_sale);
						else current.mapButton.setText(R.string.btn_buy);
					}
					else
					{
						current.mapButton.setEnabled(false);
						current.mapButton.setText(R.string.btn_sale_closed);
					}
				}
				else if (current.getResources().getBoolean(R.bool.featured_event_map))
				{
					if (current.eventData.featured && current.overlayView != null) current.overlayView.setVisibility(View.VISIBLE);
					if (current.pageType == 13 && current.mapButton != null)
					{
						current.mapButton.setEnabled(current.eventData.hasTicketHolders());
						current.mapButton.setText(R.string.btn_buy);
					}
				}
	    	}
			return POSITION_UNCHANGED;
		}

		public Fragment findPageFragment(final ViewPager container)
		{
			// Returns null when the current page has not been created yet, which every caller
			// checks before using it.
			int id = container.getId();
			int index = container.getCurrentItem();
			// Same tag the pager adapter gives its fragments
			String tag = "android:switcher:" + id + ":" + index;
			Fragment fragment = fragmentManager.findFragmentByTag(tag);
			return fragment;
		}
	}

}
