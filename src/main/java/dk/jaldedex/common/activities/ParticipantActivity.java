/*
 * Shows one participant's race results and the actions on them: favourites, push subscriptions,
 * sharing, photos, video, diploma, profile and map or tracker screens. onCreate takes the
 * participant and event from the intent or reloads the event from XML, parses the share templates,
 * reads the comma-separated favourite and channel id files, builds the list adapter and starts the
 * results loader. onLoadFinished swaps in the fresh participant, enables buttons and restarts the
 * refresh countdown. The favoriteIds and channelIds strings mirror those files and are rewritten
 * by setFavorite and setInChannels, which PushSubscriptionTask calls back into after the server
 * replies.
 */
package dk.jaldedex.common.activities;

import app.util.AnalyticsTracker;
import app.util.ConfigStore;
import app.util.DateUtils;
import app.util.DelayedAction;
import app.util.FileStore;

import androidx.activity.result.contract.ActivityResultContracts;

import app.ui.ActivityCountdownTimer;
import app.ui.BaseActivity;
import app.ui.BaseActivity2;
import app.ui.CancelNotificationListener;
import app.ui.NotificationPermissionClickListener;
import app.ui.NotificationPermissionHandler;
import app.ui.StoragePermissionClickListener;
import app.ui.VideoPlayerActivity;
import app.ui.WebPageActivity;

import app.model.AppConfig;
import app.model.ContentParser;
import app.model.EventInfo;
import app.model.Event3;
import app.model.EventXmlParser;
import app.model.Event2;
import app.model.FeedLoader;
import app.model.Group;
import app.model.Article;
import app.model.Session;
import app.model.RowList;
import app.model.Section;
import app.model.ItemGroup;
import app.model.Participant;
import app.model.ParticipantResultsLoader;
import app.model.RaceTracker;
import app.model.Results;
import app.model.Settings;

import loader.LoaderProvider;
import loading.Loader;

import app.util.StringUtils;

import app.util.IntentFactory;
import app.menu.MenuHelper;
import app.util.DimensionUtils;
import dialog.MenuItemData;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.jaldedex.common.R;
import dk.jaldedex.common.adapters.ParticipantListAdapter;
import dk.jaldedex.common.data.App;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ParticipantActivity extends BaseActivity2 implements LoaderProvider.LoaderCallbacks
{
	/**
	 * Loader id for the participant results loader, used both by the first initLoader call and by
	 * restartLoader in reloadData.
	 */
	public static final int NO_CODE = 0;

	public StickyListHeadersListView stickyList;
	public ParticipantListAdapter adapter;
	public Participant participant;
	public Event2 event;

	/**
	 * mapItem is looked up under the menu_share id and opens the tracker or map screen, not the
	 * share chooser.
	 */
	public MenuItem mapItem, favoriteItem, shareItem, photoItem;
	public View optionsContainer;
	public Button profileButton, photoButton, videoButton, diplomaButton, challengeButton;
	/**
	 * Template sections picked from the share data: shareMessage comes from the group with
	 * sortOrder 101 and challengeMessage from 102. Both stay null when parsing fails or the group
	 * is absent, and the share and photo code then falls back to event.pricing.id.
	 */
	public Section shareMessage=null, challengeMessage=null;
	/**
	 * favoriteIds and channelIds hold comma-separated teamIds, e.g. "3,7,9", and are "" when the
	 * stored file is empty; videoUrl stays "" until a video source is found, which keeps
	 * onVideoButtonClick inert.
	 */
	public String videoUrl="", favoriteIds="", channelIds="";
	public CountDownTimer refreshTimer=null;
	/**
	 * dataLoaded stops the loading dialog from reappearing on later refreshes, and videoLoaded
	 * makes the video config loader start at most once.
	 */
	public boolean addFavoriteOnLoad=false, mapEnabled=false, dataLoaded=false, videoLoaded=false;
	public SwipeRefreshLayout swipeRefresh;
	/**
	 * Last results object from the loader, passed on to the tracker and map screens; it is null
	 * until the first load finishes.
	 */
	public RaceTracker results;
	public final ActivityResultLauncher permissionLauncher;

	public ParticipantActivity()
	{
		// registerForActivityResult has to be called before the activity reaches the created
		// state, so the launcher is registered here in the constructor rather than in onCreate.
		permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new NotificationPermissionHandler(this));
	}

	@Override public final void onCreate(Bundle savedInstanceState)
	{
		// Passing null instead of savedInstanceState keeps the base class from restoring saved
		// view state, so every launch rebuilds the screen from the intent and from fresh data.
		super.onCreate(null); // override savedInstanceState

		setupToolbarLayout(R.layout.activity_participant);
		setTitleIfEmpty(R.string.app_module_page_runner_header);

		try
		{
			Intent intent = getIntent();

			participant = intent.getParcelableExtra("dk.jaldedex.extra_participant_data");
			int eventId = intent.getIntExtra("dk.jaldedex.event_id", 0);
			// A positive event id means the event is looked up again from XML and also stored in
			// App.eventConfig for other screens; otherwise the event already held in
			// App.eventConfig is reused.
			if (eventId>0)
			{
				// Try to load new event from XML data
				App.eventConfig = event = loadEventData(eventId);
				if (getResources().getBoolean(R.bool.ticket_plan_active))
					mapEnabled = (event.saleFlag>0 && event.ticketPlan!=null);
			} else
				event = App.eventConfig; // Use existing event...

			// The participant and event must both be present before any views are built; an
			// exception from anywhere in this block lands in the catch at the end, which finishes
			// the activity.
			StringUtils.checkNotNull(participant, "Missing participant data");
			StringUtils.checkNotNull(event, "Missing event data");
			if (event.ticketPlan==null) event.ticketPlan = new EventInfo();

			Bitmap logo = (Bitmap)intent.getParcelableExtra("dk.jaldedex.event_logo");

			// The intent extra wins over the value computed above; that value is only the default
			// used when the extra is absent.
			mapEnabled = intent.getBooleanExtra("dk.jaldedex.event_map", mapEnabled);
			addFavoriteOnLoad = intent.getBooleanExtra("dk.jaldedex.extra_add_favorite", addFavoriteOnLoad);

			String message=null, messageTitle=null;
			// The raw share template is opened first so it can serve as the fallback when no
			// share_data.xml config file is available; it is closed in the finally block on either
			// path.
			InputStream tmplStream = getResources().openRawResource(R.raw.share_tmpl);
			if (tmplStream!=null)
			try
			{
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				ContentParser shareData = new ContentParser();
				xmlReader.setContentHandler(shareData);

				BufferedInputStream bufInputStream = AppConfig.openConfigFile(this, "share_data.xml");
				if (bufInputStream!=null)
				{
					try
					{
						xmlReader.parse(new InputSource(bufInputStream));
					} finally
					{
						bufInputStream.close();
					}
				} else
					xmlReader.parse(new InputSource(tmplStream));

				// The parsed result is read from the static ContentParser.contentSection rather
				// than from the shareData instance, so the share category must exist after parsing
				// or the loop throws and is caught below.
				for (Group g : (ArrayList<Group>) ContentParser.contentSection.findCategory(getString(R.string.share_data)).groups)
				{
					if (g.sortOrder==101) shareMessage = g.getSubgroup(0);
					if (g.sortOrder==102) challengeMessage = g.getSubgroup(0);
				}
			} catch (Exception e)
			{
				// A template failure is only printed: the screen still opens, with shareMessage
				// and challengeMessage left null.
				System.out.println(e);
			} finally
			{
				try { tmplStream.close(); } catch (Exception e) { }
			}

			// Starts the results loader with this activity as the callbacks, which leads to
			// onCreateLoader and later onLoadFinished.
			LoaderProvider.getInstance(this).initLoader(NO_CODE, getIntent().getExtras(), this);

			// Favourites are stored per event under the event's own file name, and channels under
			// "channels" plus the event id, e.g. event 42 gives "channels42.txt".
			favoriteIds = FileStore.readFile(this, event.getFavoritesFileName());
			channelIds = FileStore.readFile(this, String.format("channels%d.txt", event.eventId));

			Bundle extras = getIntent().getExtras();
			if (extras!=null)
			{
				// Messages
				message = extras.getString("dk.jaldedex.message");
				messageTitle = extras.getString("dk.jaldedex.message_title");
				// An optional message passed in the extras is shown at once, with the default
				// header title when no title was given.
				if (message!=null) showAlertDialog(StringUtils.orDefault(messageTitle, getString(R.string.message_head)), message, null);
			}
		} catch (Exception e)
		{
			// Any failure above replaces the event with an empty one and finishes the activity;
			// returning here skips the view setup that relies on participant and event.
			event = new Event2(new Settings());
			finish();
			return;
		}

		// Marks the participant from the stored id lists so the adapter draws the correct
		// favourite and subscription state from its first frame.
		participant.favorite = isFavorite();
		participant.subscribed = isInChannels();

		// Version specific layout
		optionsContainer = findViewByName("options_container");
		profileButton = (Button) findViewByName("profile_button");
		photoButton = (Button) findViewByName("photo_button");
		videoButton = (Button) findViewByName("video_button");
		diplomaButton = (Button) findViewByName("diploma_button");
		challengeButton = (Button) findViewByName("challenge_button");

		// Each optional button is hidden when its feature flag is off; findViewByName may return
		// null when the current layout lacks that button, so each case checks for null first.
		if (!getResources().getBoolean(R.bool.participant_photo_enabled) && photoButton!=null)
			photoButton.setVisibility(View.GONE);
		if (!getResources().getBoolean(R.bool.participant_video_enabled) && videoButton!=null)
			videoButton.setVisibility(View.GONE);
		if (!getResources().getBoolean(R.bool.participant_diploma_enabled) && diplomaButton!=null)
			diplomaButton.setVisibility(View.GONE);
		if (!getResources().getBoolean(R.bool.participant_challenge_enabled) && challengeButton!=null)
			challengeButton.setVisibility(View.GONE);
		if (!getResources().getBoolean(R.bool.participant_profile_enabled) && profileButton!=null)
			profileButton.setVisibility(View.GONE);

		stickyList = findViewById(R.id.participant_list);
		stickyList.setEmptyView(findViewById(R.id.empty_view));
		// The adapter is created through IntentFactory with this activity, the participant and the
		// event.
		adapter = (ParticipantListAdapter) IntentFactory.create(ParticipantListAdapter.class, this, participant, event);
		stickyList.setAdapter(adapter);
		stickyList.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);

		swipeRefresh = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
		if (swipeRefresh!=null)
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override public void onRefresh() { ParticipantActivity.this.reloadData(); }
			});

		String url = null;
		// A video source template must start with "http"; its [eventid] and [bib] tokens are
		// replaced, e.g. event 42 and bib 105 put "42" and "105" into the URL, which
		// VideoConfigLoader then fetches.
		if (!StringUtils.isEmpty(event.sourceId) && event.sourceId.startsWith("http"))
			url = event.sourceId.replace("[eventid]", String.valueOf(event.eventId)).replace("[bib]", String.valueOf(participant.getBib()));
		if (!StringUtils.isEmpty(url))
			new VideoConfigLoader().execute(url);
   	}

	/**
	 * Parses the event XML, preferring the downloaded event_data.xml config file and falling back
	 * to the bundled races resource, then returns the entry matching eventId. Any parse or read
	 * failure yields a new Event2 holding only the id and the current date, so callers never get
	 * an exception from here.
	 */
	public final Event2 loadEventData(int eventId)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader xmlReader = parser.getXMLReader();
			EventXmlParser raceData = new EventXmlParser();
			xmlReader.setContentHandler(raceData);

			BufferedInputStream bufInputStream = AppConfig.openConfigFile(this, "event_data.xml");
			if (bufInputStream!=null)
			{
				try
				{
					xmlReader.parse(new InputSource(bufInputStream));
				} finally
				{
					bufInputStream.close();
				}
			} else
			{
				InputStream rawStream = getResources().openRawResource(R.raw.races);
				try
				{
					xmlReader.parse(new InputSource(rawStream));
				} finally
				{
					rawStream.close();
				}
			}
			// findEntry picks the event with this id from the parsed race data.
			Event2 event2 = raceData.raceData.findEntry(eventId);
			return event2;
		} catch (Exception e)
		{
			return new Event2(eventId, new Date());
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d("DEBUG", String.format("onConfigurationChanged: %d", newConfig.orientation));

		// Landscape gives the list the whole screen by hiding the action bar and the button row;
		// portrait restores both. Other orientation values leave them unchanged.
		if (newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE)
		{
			getSupportActionBar().hide();
			if (optionsContainer!=null) optionsContainer.setVisibility(View.GONE);
		} else
		if (newConfig.orientation==Configuration.ORIENTATION_PORTRAIT)
		{
			getSupportActionBar().show();
			if (optionsContainer!=null) optionsContainer.setVisibility(View.VISIBLE);
		}
		// The adapter is reloaded with the new orientation so it can lay out its rows again.
		if (adapter!=null) adapter.reload(participant, newConfig.orientation);
	}

	/**
	 * Splits favoriteIds on commas and compares whole strings, so teamId 12 does not match "123".
	 * An empty list splits into a single "", which never equals a number.
	 */
	public final boolean isFavorite()
	{
		String[] ids = favoriteIds.split(",");
		for (String id : ids)
		{
			if (String.valueOf(participant.teamId).equals(id)) return true;
		}
		return false;
	}
	/**
	 * Same whole-string check as isFavorite, against the stored push channel ids.
	 */
	public final boolean isInChannels()
	{
		String[] ids = channelIds.split(",");
		for (String id : ids)
		{
			if (String.valueOf(participant.teamId).equals(id)) return true;
		}
		return false;
	}
	public final void reloadData()
	{
		// When online, restartLoader drops the current load and builds a new one through
		// onCreateLoader. When offline, the alert is shown, the countdown is armed again and the
		// swipe spinner is stopped, since no load will finish to stop it.
		if (isNetworkAvailable())
			LoaderProvider.getInstance(this).restartLoader(NO_CODE, getIntent().getExtras(), this);
		else
		{
			showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert_body, "app_no_network_alert");
			startRefreshTimer();
			if (swipeRefresh!=null) swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_participant, menu);
		MenuHelper.prepareMenu(this, menu);

		mapItem = menu.findItem(R.id.menu_share);
		if (mapItem!=null)
		{
			// With ticket tracking on, the item shows only if the map is enabled and the event has
			// ticket holders, and it is enabled only for an active participant.
			if (getResources().getBoolean(R.bool.ticket_tracking_enabled))
			{
				mapItem.setVisible(mapEnabled && event.hasTicketHolders());
				mapItem.setEnabled(mapEnabled && event.hasTicketHolders() && participant.isActive());
			} else
			{
				mapItem.setVisible(mapEnabled);
				if (mapEnabled)
				{
					// Otherwise the title is picked: when saleFlag is above 1 and
					// dateToUnixSeconds gives a negative value for the first session's end date,
					// the animals title is used, else the track title. The first session must be
					// an Event3 in that case.
					if (event.saleFlag>1 && DateUtils.dateToUnixSeconds(((Event3) event.sessions.get(0)).endDate)<0)
						mapItem.setTitle(R.string.participant_action_animals);
					else
						mapItem.setTitle(R.string.participant_action_track);
				}
			}
			// The action is posted to the toolbar's message queue, so it runs after this method
			// has returned.
			toolbar.post(new DelayedAction(this, 0, toolbar));
		}

		setInChannels(isInChannels());

		favoriteItem = menu.findItem(R.id.menu_favorite);
		if (favoriteItem!=null) favoriteItem.setVisible(participant.isActive());
		// Passing the current state changes no stored list, but setFavorite still sets the menu
		// icon and title to match the participant's favourite flag.
		setFavorite(isFavorite());

		photoItem = menu.findItem(R.id.menu_photoset);
		if (photoItem!=null)
		{
			photoItem.setVisible(false);
			// The photo item is hidden first and shown again only for a participant marked
			// publishable.
			if (participant!=null) photoItem.setVisible(participant.isPublishable());
		}

		// Sharing is offered only for an active participant and only when some share text exists,
		// either a template or the event's pricing id, the same two sources that createShareIntent
		// reads.
		shareItem = menu.findItem(R.id.menu_share_details);
		if (shareItem!=null)
			shareItem.setVisible(participant.isActive() && (shareMessage!=null || (event.pricing!=null && event.pricing.id.length()>0)));

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item)
	{
		// Up navigation finishes with the slide-out animation and returns true without passing the
		// item to the superclass.
		if (item.getItemId()==android.R.id.home)
		{
			finish();
			overridePendingTransition(R.anim.slide_out_to_left, R.anim.slide_out_to_right);
			return true;
		}
		if (item.getItemId()==R.id.menu_favorite) // Toggle favorite
		{
			// The analytics event is logged before the toggle, so isFavorite still reports the
			// state being left.
			if (isFavorite())
				AnalyticsTracker.logSelectItem("results_details_favorite", "results_details_favorite_remove", "Remove Favorite");
			else
				AnalyticsTracker.logSelectItem("results_details_favorite", "results_details_favorite_add", "Add Favorite");
			setFavorite(!isFavorite());
		} else
		if (item.getItemId()==R.id.menu_update) // Refresh
		{
			reloadData();
		} else
		if (item.getItemId()==R.id.menu_photoset) // Photoset
		{
			// Builds the photo set from notes, when it is non-empty, as the first image and then
			// each entry of tags, and opens the photo browser at position 0.
			RowList photoset = new RowList(4);
			if (participant.notes.length()>0)
			{
				Article c = new Article(4);
				c.setImageUrl(participant.notes);
				photoset.addItem(c);
			}
			for (String photo : (ArrayList<String>) participant.tags)
			{
				Article c = new Article(4);
				c.setImageUrl(photo);
				photoset.addItem(c);
			}

			Intent intent = new Intent(getApplicationContext(), PhotoSetBrowserActivity.class);
			intent.putExtra("dk.jaldedex.photoset_data", photoset);
			intent.putExtra("dk.jaldedex.photoset_pos", 0);
			intent.putExtra("dk.jaldedex.navigation.drawer", false);
			if (shareMessage!=null)
			{
				// Row 1 of the share template is used when the result state is 3, otherwise row 0;
				// the pricing id is the fallback message when no template exists.
				Session session = shareMessage.getRow(participant.result.getState()==3?1:0);
				if (session.localTitle.length()>0)
					intent.putExtra("dk.jaldedex.photoset_message", participant.formatTemplate(session.localTitle));
			}else
			if (event.pricing!=null && event.pricing.id.length()>0)
				intent.putExtra("dk.jaldedex.photoset_message", participant.formatTemplate(event.pricing.id));

			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		} else
		if (item.getItemId()==R.id.menu_share) // Map
		{
			// Nothing opens unless checkPlayServices(true) succeeds. The ticket plan flag is
			// checked before the tracking flag, so the tracker screen wins when both are on.
			if (checkPlayServices(true))
			if (getResources().getBoolean(R.bool.ticket_plan_active))
			{
				Intent intent = IntentFactory.newIntent(this.getApplicationContext(), TrackerActivity.class);
				intent.putExtra("dk.jaldedex.extra_participant_data", participant);
				intent.putExtra("dk.jaldedex.extra_results_data", results);
				intent.putExtra("dk.jaldedex.navigation.drawer", false);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			} else
			if (getResources().getBoolean(R.bool.ticket_tracking_enabled))
			{
				Intent intent = IntentFactory.newIntent(this.getApplicationContext(), MapsActivityUL.class);
				intent.putExtra("dk.jaldedex.extra_participant_data", participant);
				intent.putExtra("dk.jaldedex.extra_results_data", results);
				intent.putExtra("dk.jaldedex.navigation.drawer", false);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			}
		} else
		if (item.getItemId()==R.id.menu_share_details) // Share details
		{
			// Without a main_view to snapshot, no share chooser is opened and stickyList.h() is
			// called instead.
			if (findViewById(R.id.main_view)!=null)
				startActivity(Intent.createChooser(buildShareIntent(), getResources().getText(R.string.menu_share_details)));
			else
				stickyList.h();
		} else
		if (item.getItemId()==R.id.menu_share_image) // Share image
		{
			Intent intent = IntentFactory.newIntent(this, ImageShareActivity.class);
			intent.putExtra("dk.jaldedex.extra_participant_data", participant);
			intent.putExtra("dk.jaldedex.navigation.drawer", false);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public final void onRestart()
	{
		super.onRestart();
		// On return to the foreground the data is reloaded when online; offline, only the
		// countdown is armed, since onStop cancelled it.
		if (isNetworkAvailable())
			reloadData();
		else
			startRefreshTimer();
	}
	@Override public final void onStop()
	{
		super.onStop();
		// Cancelling and dropping the timer here keeps a hidden activity from running countdowns;
		// onRestart and the next load arm it again.
		if (refreshTimer!=null) refreshTimer.cancel();
		refreshTimer = null;
	}
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{
			// 1234 is the request code passed by onDiplomaButtonClick. On a grant the certificate
			// page for this event and the participant's categoryId opens in a viewer; a denial
			// does nothing.
			case 1234:
				if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
				{
					String url = String.format("http://results.example/desktop/front/certificate.php?eventid=%d&pid=%s", event.eventId, String.valueOf(participant.categoryId));
					Log.d("DEBUG", "Loading diploma @ "+url);
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
					AnalyticsTracker.logSelectItem("results_details_diploma", "results_details_diploma", getString(R.string.participant_diploma_handler));
					BaseActivity.logBrowserEvent("results_details_diploma", getString(R.string.participant_diploma_handler));
				}
				return;
		}
	}

	public final Intent buildShareIntent()
	{
		Session session = null;
		// Chooses the share template row by result state, row 1 for state 3 and row 0 otherwise;
		// with no template, session stays null and createShareIntent falls back to the event's
		// share text.
		if (shareMessage!=null)
			session = shareMessage.getRow(participant.result.getState()==3?1:0);
		return createShareIntent(session);
	}
	public final Intent createShareIntent(final Session session)
	{
		// FLAG_ACTIVITY_NEW_TASK lets the intent start from any context, and the read grant lets
		// the receiving app open the attached image URI.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		shareIntent.setType("text/plain");

		View v = findViewById(R.id.main_view);
		Bitmap b = null;
		if (v!=null)
		{
			// The bitmap takes main_view's current size and the view is drawn into it, so the
			// shared image shows what is on screen.
			b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
		}
		// When there is no main_view to capture, the bundled default share icon is attached
		// instead.
		if (b==null) b = BitmapFactory.decodeResource(getResources(), R.drawable.ic_action_default_share);
		FileStore.saveBitmap(b, "share_image.png", Bitmap.CompressFormat.PNG);
		Uri imageUri = FileStore.getFileUri("share_image.png");
		// The type set to text/plain above is replaced here, so every share goes out as image/png
		// with the text as an extra.
		shareIntent.setType("image/png");
		shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

		if (session!=null)
		{ // Personalized share text
			// [PID] is replaced with the event id and teamId joined by a colon, e.g. event 42 and
			// team 7 give "42:7", before formatTemplate fills in the participant fields. An empty
			// template adds no text.
			if (session.localTitle.length()>0)
				shareIntent.putExtra(Intent.EXTRA_TEXT, participant.formatTemplate(session.localTitle.replace("[PID]", event.eventId+":"+participant.teamId)));
		} else
		{ // Event share text
			if (event.pricing!=null && event.pricing.id.length()>0)
				shareIntent.putExtra(Intent.EXTRA_TEXT, participant.formatTemplate(event.pricing.id));
		}

		return shareIntent;
	}
	/**
	 * Only one countdown exists at a time: any old one is cancelled first. None is started unless
	 * the duration is positive and the result state is 2, so for other states the timer stays
	 * null.
	 */
	public final void startRefreshTimer()
	{
		if (refreshTimer != null) refreshTimer.cancel();
		refreshTimer = null;
		// Fast mode takes its duration from sleepMs, otherwise from timeout. Both modes use
		// refreshDelay.
		if (event.settings.fastMode)
		{
			int duration = event.settings.sleepMs;
			int interval = event.settings.refreshDelay;
			// Example: sleepMs 30000 and refreshDelay 10000 give a 30500 ms countdown with a tick
			// every 10000 ms; the extra 500 ms is added in both modes.
			if (duration>0 && participant.result.getState()==2)
			refreshTimer = new ActivityCountdownTimer(this, duration + 500, interval).start();
		} else
		{
			int duration = event.settings.timeout;
			int interval = event.settings.refreshDelay;
			if (duration>0 && participant.result.getState()==2)
			refreshTimer = new ActivityCountdownTimer(this, duration + 500, interval).start();
		}
	}
	public void onChallengeButtonClick(View view)
	{
		// The challenge text comes from row 0 of the challenge template; with no template, session
		// is null and the event's share text is used.
		Intent shareIntent = createShareIntent(challengeMessage!=null?challengeMessage.getRow(0):null);
		startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.participant_continge_handler)));
	}
	public void onVideoButtonClick(View view)
	{
		if (StringUtils.isEmpty(videoUrl)) return;

		// The config value picks the player: browser, webview or video, in any letter case. Any
		// other value does nothing, and the value must not be null.
		String defaultPlayback = ConfigStore.getValue("BL_DEFAULT_MEDIA_PLAYBACK");
		if (defaultPlayback.equalsIgnoreCase("browser"))
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl));
			startActivity(browserIntent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			AnalyticsTracker.logSelectItem("results_details_video", "results_details_video_url", getString(R.string.participant_video_handler));
			BaseActivity.logBrowserEvent("results_details_video_url", getString(R.string.participant_video_handler));
		} else
		if (defaultPlayback.equalsIgnoreCase("webview"))
		{
			Intent intent = new Intent(this, WebPageActivity.class);
			intent.putExtra("dk.jaldedex.title", "Video");
			intent.putExtra("dk.jaldedex.url_string", videoUrl);
			intent.putExtra("dk.jaldedex.page_id", "results_details_video_url");
			intent.putExtra("dk.jaldedex.navigation.drawer", false);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			AnalyticsTracker.logSelectItem("results_details_video", "results_details_video_url", getString(R.string.participant_video_handler));
		} else
		if (defaultPlayback.equalsIgnoreCase("video"))
		{
			Intent intent = new Intent(this, VideoPlayerActivity.class);
			intent.putExtra("dk.jaldedex.title", "Video");
			intent.putExtra("dk.jaldedex.video_path", videoUrl);
			intent.putExtra("dk.jaldedex.video_id", "results_details_video_url");
			startActivity(intent);
		}
	}
	public void onDiplomaButtonClick(View view)
	{
		// Allows user to grant write access
		String ps = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// The storage permission is checked only below Android 11 (API 30); from there on the
		// diploma opens directly.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(this, ps) != PackageManager.PERMISSION_GRANTED)
		{
			// When Android asks for a rationale, a dialog explains the need and its OK listener
			// takes over; otherwise the request goes out with code 1234, whose answer arrives in
			// onRequestPermissionsResult.
			if (ActivityCompat.shouldShowRequestPermissionRationale(ParticipantActivity.this, ps))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Write Access Needed").setMessage("Need write access in order to download diploma")
						.setPositiveButton(android.R.string.ok, new StoragePermissionClickListener(this));
				AlertDialog dialog = builder.create();
				dialog.show();
			} else
			ActivityCompat.requestPermissions(ParticipantActivity.this, new String[] {ps}, 1234);
		} else
		{
			String url = String.format("http://results.example/desktop/front/certificate.php?eventid=%d&pid=%s", event.eventId, String.valueOf(participant.categoryId));
			Log.d("DEBUG", "Loading diploma @ "+url);
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
			AnalyticsTracker.logSelectItem("results_details_diploma", "results_details_diploma", getString(R.string.participant_diploma_handler));
			BaseActivity.logBrowserEvent("results_details_diploma", getString(R.string.participant_diploma_handler));
		}
	}
	/**
	 * Same photo set and message as the menu's photoset action, plus an analytics event.
	 */
	public void onPhotoButtonClick(View view)
	{
		RowList photoset = new RowList(4);
		if (participant.notes.length()>0)
		{
			Article c = new Article(4);
			c.setImageUrl(participant.notes);
			photoset.addItem(c);
		}
		for (String photo : (ArrayList<String>) participant.tags)
		{
			Article c = new Article(4);
			c.setImageUrl(photo);
			photoset.addItem(c);
		}

		Intent intent = new Intent(getApplicationContext(), PhotoSetBrowserActivity.class);
		intent.putExtra("dk.jaldedex.photoset_data", photoset);
		intent.putExtra("dk.jaldedex.photoset_pos", 0);
		intent.putExtra("dk.jaldedex.navigation.drawer", false);
		if (shareMessage!=null)
		{
			Session session = shareMessage.getRow(participant.result.getState()==3?1:0);
			if (session.localTitle.length()>0)
				intent.putExtra("dk.jaldedex.photoset_message", participant.formatTemplate(session.localTitle));
		}else
		if (event.pricing!=null && event.pricing.id.length()>0)
			intent.putExtra("dk.jaldedex.photoset_message", participant.formatTemplate(event.pricing.id));

		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		AnalyticsTracker.logSelectItem("results_details_photo", "results_details_photo", getString(R.string.participant_photo_handler));
	}
	public void onProfileButtonClick(View view)
	{
		// participant.text holds the profile URL; the button does nothing when it is empty.
		if (StringUtils.isEmpty(participant.text)) return;

		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(participant.text)));
		overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
		AnalyticsTracker.logSelectItem("results_details_profile", "results_details_profile_url", getString(R.string.participant_url_handler));
		BaseActivity.logBrowserEvent("results_details_profile_url", getString(R.string.participant_url_handler));
	}
	public void onShareButtonClick(View view)
	{
		// In photo mode a two-entry dialog offers image sharing or the default share.
		// stickyList.h() is called first when there is no main_view.
		if (getResources().getBoolean(R.bool.photo_mode_enabled))
		{
			if (findViewById(R.id.main_view)==null)
			{
				stickyList.h();
			}
			final MenuItemData[] items = new MenuItemData[2];
			items[0] = new MenuItemData(getString(R.string.menu_share_image), android.R.drawable.ic_menu_camera);
			items[1] = new MenuItemData(getString(R.string.menu_share_default), android.R.drawable.ic_menu_share);

			// getView puts each entry's icon left of its text with 8 dp of padding; items is final
			// so this anonymous adapter can read it.
			ArrayAdapter<MenuItemData> adapter = new ArrayAdapter<MenuItemData>(this, android.R.layout.select_dialog_item, android.R.id.text1, items)
			{
				@Override public View getView(int position, View convertView, ViewGroup parent)
				{
					View view = super.getView(position, convertView, parent);
					TextView textView = (TextView) view.findViewById(android.R.id.text1);
					textView.setCompoundDrawablesWithIntrinsicBounds(items[position].iconId, 0, 0, 0);
					textView.setCompoundDrawablePadding(DimensionUtils.dpToPx(8));
					return view;
				}
			};
			new AlertDialog.Builder(this).setTitle(R.string.menu_share_details)
			.setAdapter(adapter, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int position)
				{
					// Position 0 is the image share screen; position 1 builds the default share
					// intent, which also writes share_image.png.
					if (position==0)
					{
						Intent intent = IntentFactory.newIntent(ParticipantActivity.this, ImageShareActivity.class);
						intent.putExtra("dk.jaldedex.extra_participant_data", participant);
						intent.putExtra("dk.jaldedex.navigation.drawer", false);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
						AnalyticsTracker.logSelectItem("results_details_share", "results_details_share_image", getString(R.string.menu_share_image));
					} else
					{
						AnalyticsTracker.logSelectItem("results_details_share", "results_details_share_default", getString(R.string.menu_share_default));

						Intent shareIntent = Intent.createChooser(buildShareIntent(), getResources().getText(R.string.menu_share_details));
						List<ResolveInfo> resInfoList = ParticipantActivity.this.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
						// Quick permissions to solve the "ClipData...too many Uris" exception
						Uri fileUri = FileStore.getFileUri("share_image.png");
						// The file URI is granted to every package that resolves the chooser
						// before it starts; with no file URI no grants are made.
						if (fileUri!=null)
						for (ResolveInfo resolveInfo : resInfoList)
							grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
						startActivity(shareIntent);
					}
				}
			}).show();
		} else
		if (findViewById(R.id.main_view)!=null)
		{
			// Without photo mode the chooser opens only when main_view exists to capture; else
			// stickyList.h() runs.
			Intent shareIntent = Intent.createChooser(buildShareIntent(), getResources().getText(R.string.menu_share_details));

			// Quick permissions to solve the "ClipData...too many Uris" exception
			List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
			Uri fileUri = FileStore.getFileUri("share_image.png");
			if (fileUri!=null)
			for (ResolveInfo resolveInfo : resInfoList)
				grantUriPermission(resolveInfo.activityInfo.packageName, fileUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);

			startActivity(shareIntent);
		} else
			stickyList.h();
	}
	/**
	 * Mirrors the menu's favourite toggle, logging before the state flips.
	 */
	public void onFavoriteButtonClick(View view)
	{
		if (isFavorite())
			AnalyticsTracker.logSelectItem("results_details_favorite", "results_details_favorite_remove", "Remove Favorite");
		else
			AnalyticsTracker.logSelectItem("results_details_favorite", "results_details_favorite_add", "Add Favorite");
		setFavorite(!isFavorite());
	}
	public void onNotificationButtonClick(View view)
	{
		// An existing subscription is dropped without asking; a new one first asks for consent,
		// and the dialog listeners take it from there.
		if (isInChannels())
		{
			togglePushSubscription();
		} else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
			builder.setMessage(getString(R.string.participant_push_subscribe_info)).setTitle(getString(R.string.participant_push_subscribe_title))
			.setPositiveButton(getString(R.string.alert_button_ok), new NotificationPermissionClickListener(this))
			.setNegativeButton(getString(R.string.alert_button_no), new CancelNotificationListener(this));
			builder.show();
		}
	}
	public final void setFavorite(boolean favorite)
	{
		// The list changes only when the requested state differs from the stored one, so the same
		// id is never added twice and removing an absent id does nothing.
		if (favorite!=isFavorite())
		{
			String[] ids = favoriteIds.split(",");
			if (!favorite)
			{ // Remove from list of favorites
				// Removal rebuilds the list without this teamId, e.g. "3,7,9" minus 7 gives "3,9".
				favoriteIds = "";
				for (String id : ids)
				{
					if (!String.valueOf(participant.teamId).equals(id))
					{
						if (favoriteIds.length()==0)
							favoriteIds = id;
						else
							favoriteIds += ","+id;
					}
				}
				// Removing a favourite also sends an unsubscribe request; on success
				// PushSubscriptionTask clears the channel entry, on failure it shows the error
				// alert.
				new PushSubscriptionTask().execute(false);
				String msg = participant.getFullName()+" "+getResources().getString(R.string.participant_pop_from_favs);
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
				FileStore.writeFile(this, favoriteIds, event.getFavoritesFileName());
				participant.favorite = false;
			} else
			{ // Add to list of favorites
				// split yields one element per stored id, so adding works while fewer than 20 ids
				// are stored: with 19 ids the add makes 20, and the next one gets the limit alert.
				if (ids.length<20)
				{
					if (favoriteIds.length()==0)
						favoriteIds = String.valueOf(participant.teamId);
					else
						favoriteIds += ","+String.valueOf(participant.teamId);
					String msg = participant.getFullName()+" "+getResources().getString(R.string.participant_pop_to_favs);
					Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
					FileStore.writeFile(this, favoriteIds, event.getFavoritesFileName());
					participant.favorite = true;
				}else
					showAlert(R.string.app_results_favorites_limit_title, R.string.app_results_favorites_limit_body, "results_max_favorites_alert");
			}
			// The adapter is reloaded only when a list actually changed.
			adapter.reload(participant);
		}
		// The icon and title always follow participant.favorite, even when no list changed.
		if (favoriteItem!=null)
		{
			favoriteItem.setIcon(participant.favorite?getResources().getDrawable(R.drawable.ic_custom_action_favorite):getResources().getDrawable(R.drawable.ic_custom_action_not_favorite));
			favoriteItem.setTitle(participant.favorite?R.string.menu_remove_favorite:R.string.menu_add_favorite);
		}
	}
	public final void setInChannels(boolean inChannels)
	{
		// Same guarded add or remove as setFavorite but with no size limit; the result is written
		// to this event's channels file.
		if (inChannels!=isInChannels())
		{
			String[] ids = channelIds.split(",");
			if (!inChannels)
			{ // Remove from list of channels
				channelIds = "";
				for (String id : ids)
				{
					if (!String.valueOf(participant.teamId).equals(id))
					{
						if (channelIds.length()==0)
							channelIds = id;
						else
							channelIds += ","+id;
					}
				}
				FileStore.writeFile(this, channelIds, String.format("channels%d.txt", event.eventId));
				participant.subscribed = false;
			} else
			{ // Add to list of channels
				if (channelIds.length()==0)
					channelIds = String.valueOf(participant.teamId);
				else
					channelIds += ","+String.valueOf(participant.teamId);
				FileStore.writeFile(this, channelIds, String.format("channels%d.txt", event.eventId));
				participant.subscribed = true;
			}
			adapter.reload(participant);
		}
	}
	public final void togglePushSubscription()
	{
		// The request direction follows the current channel state: not subscribed sends subscribe,
		// subscribed sends unsubscribe. The progress indicator is hidden in onPostExecute.
		if (!isInChannels())
		{
			showProgress(getString(R.string.action_processing));
			AnalyticsTracker.logSelectItem("results_details_push", "results_details_push_subscribe", "Subscribe Notification");
			new PushSubscriptionTask().execute(true);
		} else
		{
			showProgress(getString(R.string.participant_unsubscribing));
			AnalyticsTracker.logSelectItem("results_details_push", "results_details_push_unsubscribe", "Unsubscribe Notification");
			new PushSubscriptionTask().execute(false);
		}
	}

	@Override
	public final Loader onCreateLoader(int id)
	{
		// The loading dialog appears only until the first successful load; later refreshes rely on
		// the swipe spinner.
		if (!dataLoaded) showProgress(getString(R.string.action_loading));

		String searchCondition;
		// A positive teamId searches by registration id, e.g. 7 gives "search_onregid=7";
		// otherwise the participant's categoryId is used as the entry id.
		if (participant.teamId>0)
			searchCondition = String.format("search_onregid=%d", participant.teamId);
		else
			searchCondition = String.format("search_entryid=%d", participant.categoryId);
		ParticipantResultsLoader loader = new ParticipantResultsLoader(this);
		loader.mode = 0;
		loader.context.getPackageManager();
		loader.event = event;
		loader.activity = this;
		// The request URL adds event id, method and search condition to the base URL from
		// Settings.
		loader.url = String.format("%s&eventid=%d&method=resultsinfo&%s", Settings.buildBaseUrl(), event.eventId, searchCondition);
		return loader;
	}
	@Override public final void onLoaderReset(Loader loader)
	{
		// A reset empties the list and clears both progress indicators.
		adapter.reload(null);
		dismissProgress(250);
		if (swipeRefresh!=null) swipeRefresh.setRefreshing(false);
	}
	@Override public final void onLoadFinished(Loader loader, Object data)
	{
		// A null result leaves every field as it was but still reloads the adapter and rearms the
		// countdown below.
		RaceTracker results = (RaceTracker)data;
		if (results!=null)
		{
			this.results = results;
			// The participant becomes the first returned entry, or null when the list is missing
			// or empty.
			participant = (results.entries!=null && results.entries.size()>0)?results.entries.get(0):null;
			if (participant!=null)
			{
				participant.favorite = isFavorite();
				participant.subscribed = isInChannels();

				if (photoItem!=null) photoItem.setVisible(participant.isPublishable());
				if (photoButton!=null && participant.isPublishable())
				{
					photoButton.setEnabled(true);
					photoButton.setTextColor(getResources().getColor(R.color.cardTextOnLight));
				}
				// The diploma is enabled only when altitudeGain is positive and the event is
				// marked soldOut.
				if (diplomaButton!=null && participant.result.altitudeGain>0 && event.soldOut)
				{
					diplomaButton.setEnabled(true);
					diplomaButton.setTextColor(getResources().getColor(R.color.cardTextOnLight));
				}
				if (profileButton!=null && !StringUtils.isEmpty(participant.text) && participant.isPublished())
				{
					profileButton.setEnabled(true);
					profileButton.setTextColor(getResources().getColor(R.color.cardTextOnLight));
				}
				// A published participant whose extra is longer than 6 characters uses it as the
				// video URL; otherwise the video feed loader (id 999) is started once, guarded by
				// videoLoaded.
				if (videoButton!=null)
				{
					if (participant.extra!=null && participant.extra.length()>6 && participant.isPublished())
					{
						videoLoaded = true;
						videoUrl = participant.extra;
						videoButton.setEnabled(true);
						videoButton.setTextColor(getResources().getColor(R.color.cardTextOnLight));
					} else
					if (!videoLoaded)
					{ // Load video config from the new API
						videoLoaded = true;
						LoaderProvider.getInstance(this).initLoader(999, null, videoCallbacks);
					}
				}
				if (challengeButton!=null && challengeMessage!=null)
				{
					challengeButton.setEnabled(true);
					challengeButton.setTextColor(getResources().getColor(R.color.cardTextOnLight));
				}

				// The favourite requested by the launching intent is added once, after real data
				// is in, and the flag is cleared so refreshes do not repeat it.
				if (addFavoriteOnLoad)
				{
					if (!participant.favorite) setFavorite(!isFavorite());
					addFavoriteOnLoad = false;
				}
			}
			// dataLoaded is set only when results arrive, so a failed first load shows the loading
			// dialog again on the next try.
			dataLoaded = true;
		}
		adapter.reload(participant);
		dismissProgress(250);
		startRefreshTimer();
		if (swipeRefresh!=null) swipeRefresh.setRefreshing(false);
	}

	/**
	 * Sends a subscribe or unsubscribe request for the current participant off the UI thread, then
	 * updates the stored channels on the UI thread from the reply.
	 */
	public final class PushSubscriptionTask extends AsyncTask<Boolean, Integer, Boolean>
	{
		// The direction asked for: a favourite's removal unsubscribes a runner who may not be subscribed
		private boolean subscribe;

		@Override
		public final Boolean doInBackground(Boolean... flag) // flag - subscribe/unsubscribe
		{
			// The direction is kept so onPostExecute can apply it to the channel list.
			subscribe = flag[0];
			// Force token store
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
			// commit writes synchronously, which is acceptable here because doInBackground runs
			// off the UI thread.
			editor.putString("pref_last_fcm_token", App.fcmToken);
			editor.commit();

			String responceData;
			HttpURLConnection connection = null;
			try
			{
				String url = "";
				String method = flag[0] ? "subscribe" : "unsubscribe";
				// The checksum hashes the service id, installation id, event id, entry id 0 and
				// method joined by "@", so subscribe and unsubscribe requests carry different
				// checksums.
				String checksum = StringUtils.hash("RaceApp@AppPushRequest@"+ConfigStore.getValue("UL_SID")+"@"+App.installationId+"@"+event.eventId+"@"+0+"@"+method);

				// Only the subscribe request carries the push token; both identify the runner by
				// onregid set to teamId.
				if (flag[0])
				{ // Subscribe to notifications
					url = "https://results.example/api/push/?serviceid="+ConfigStore.getValue("UL_SID")+"&deviceid="+App.installationId+"&token="+App.fcmToken+"&eventid="+event.eventId+"&entryid="+0+"&onregid="+participant.teamId+"&method="+method+"&checksum="+checksum;
					Log.d("DEBUG", "Push subscribe request");
				} else
				{ // Unsubscribe from notifications
					url = "https://results.example/api/push/?serviceid="+ConfigStore.getValue("UL_SID")+"&deviceid="+App.installationId+"&eventid="+event.eventId+"&entryid="+0+"&onregid="+participant.teamId+"&method="+method+"&checksum="+checksum;
					Log.d("DEBUG", "Push unsubscribe request: "+url);
				}

				URL connectURL = new URL(url);
				connection = (HttpURLConnection) connectURL.openConnection();
				// Connecting may take up to 15 s and each read up to 10 s; a timeout surfaces as
				// an exception and returns false.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setUseCaches(true);
				connection.connect();

				int response = connection.getResponseCode();
				Log.d("DEBUG", "Update push subscription responce code: " + response);
				// Any status other than 200 is a failure and no body is read.
				if (response != HttpURLConnection.HTTP_OK) return false;

				InputStream inputStream = connection.getInputStream();
				if (inputStream!=null)
				{
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream), 8);
					StringBuilder responseStrBuilder = new StringBuilder();
					String inputStr;
					while ((inputStr = streamReader.readLine()) != null)
						responseStrBuilder.append(inputStr + "\n");
					inputStream.close();
					responceData = responseStrBuilder.toString();
				} else
					responceData = ""; // Return no-error with empty data
			} catch (Exception e)
			{
				e.printStackTrace();
				return false;
			} finally
			{
				if (connection!=null) connection.disconnect();
			}
			Log.d("DEBUG", "Update push subscription result: "+responceData);
			// The check is case-insensitive and "unsubscribed" also contains "subscribed", so a
			// single test serves both directions.
			return responceData.toLowerCase().contains("subscribed"); // Response must confirm the subscription
		}
		@Override
		public final void onPostExecute(Boolean result)
		{
			// On success the stored channel state becomes the direction asked for. On
			// failure it stays as it was. The progress indicator is hidden in both cases.
			if (result!=null && result)
			{
				Log.d("DEBUG", "Update push subscription success");
				setInChannels(subscribe);
			} else
			{
				Log.d("DEBUG", "Update push subscription failed");
				showAlert(R.string.participant_push_subscribe_error_title, R.string.participant_push_subscribe_error_body, "participant_push_subscribe_error");
			}
			dismissProgress(100);
		}
	}

	public final LoaderProvider.LoaderCallbacks videoCallbacks = new LoaderProvider.LoaderCallbacks()
	{
		@Override public Loader onCreateLoader(int id)
		{
			Log.d("DEBUG", "onCreateLoader<VideoData>");
			// Builds the video stream feed loader for this event, using the base URL and the
			// videostreams method.
			FeedLoader loader = new FeedLoader(ParticipantActivity.this, 3);
			loader.context.getPackageManager();
			loader.activity = ParticipantActivity.this;
			loader.input = String.format("%s&method=videostreams&eventid=%d", Settings.buildBaseUrl(), event.eventId);
			return loader;
		}
		@Override public void onLoadFinished(Loader loader, Object data)
		{
			ItemGroup config = (ItemGroup)data;
			Log.d("DEBUG", "onLoadFinished<VideoData>");
		}
		@Override public void onLoaderReset(Loader loader) { Log.d("DEBUG", "onLoaderReset<VideoData>"); }
	};
	/**
	 * Fetches the video source URL built in onCreate and, when the reply looks like a URL, enables
	 * the video button.
	 */
	public final class VideoConfigLoader extends AsyncTask<String, Integer, String>
	{
		@Override
		public final String doInBackground(String... urls)
		{
			// Null means failure, either a non-200 status or an exception; an empty body gives "".
			String responceData = null;
			HttpURLConnection connection = null;
			try
			{
				URL connectURL = new URL(urls[0]);
				connection = (HttpURLConnection) connectURL.openConnection();
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.setRequestMethod("GET");
				connection.setDoInput(true);
				connection.setUseCaches(true);
				connection.connect();

				int response = connection.getResponseCode();
				Log.d("DEBUG", "VideoConfigLoader responce code: " + response);
				if (response != HttpURLConnection.HTTP_OK) return null;

				InputStream inputStream = connection.getInputStream();
				if (inputStream!=null)
				{
					BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputStream), 8);
					StringBuilder responseStrBuilder = new StringBuilder();
					String inputStr;
					while ((inputStr = streamReader.readLine()) != null)
						responseStrBuilder.append(inputStr + "\n");
					inputStream.close();
					responceData = responseStrBuilder.toString();
				} else
					responceData = ""; // Return no-error with empty data
			} catch (Exception e)
			{
				e.printStackTrace();
				return null;
			} finally
			{
				if (connection!=null) connection.disconnect();
			}
			Log.d("DEBUG", "EXTVideoConfigLoader result: "+responceData);
			return responceData;
		}
		@Override public final void onPostExecute(String result)
		{
			// Only a reply starting with "http" is taken, so null and empty replies are rejected.
			// The body keeps the newline that the read loop appended after each line.
			if (result!=null && result.startsWith("http"))
			{
				Log.d("DEBUG", "EXTVideoConfigLoader success");
				if (!StringUtils.isEmpty(result))
				{
					// The URL is kept and the button enabled only for a published participant.
					if (participant.isPublished())
					{
						videoUrl = result;
						if (videoButton!=null)
						{
							videoButton.setEnabled(true);
							videoButton.setTextColor(getResources().getColor(R.color.cardTextOnLight));
						}
					}
				}
			} else
			{
				Log.d("DEBUG", "EXTVideoConfigLoader failed");
			}
		}
	}
}
