/*
 * Base screen for navigation. It inflates a subclass layout into content_frame, either inside a
 * side drawer whose menu is parsed from XML or under a plain toolbar with a home button. onCreate
 * decides the drawer mode from an intent extra, so subclasses must call super.onCreate before
 * setupToolbarLayout. A drawer tap goes through DrawerItemClickListener to openMenuItem, which
 * maps the item's bio keyword to a target screen, link, share or mail intent. Most targets go
 * through startDrawerActivity, which turns the drawer on for the next screen and finishes this one
 * unless it is MainActivity.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import app.util.FileStore;
import app.util.StringUtils;
import app.model.AppConfig;
import app.model.ContentParser;
import app.model.Group;
import app.model.Session;

import dk.jaldedex.common.activities.EventBarActivity;
import dk.jaldedex.common.activities.ImageShareActivity;
import dk.jaldedex.common.activities.InfoActivity;
import dk.jaldedex.common.activities.InfoBarActivity;
import dk.jaldedex.common.activities.MapBarActivity;
import dk.jaldedex.common.activities.MapsActivity;
import dk.jaldedex.common.activities.PaceActivity;
import dk.jaldedex.common.activities.ProgramActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.activities.SocialActivity;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.adapters.DrawerListAdapter;
import dk.jaldedex.common.data.App;

import fi.helsinkicityrunningday.HCRD.MainActivity;
import fi.helsinkicityrunningday.HCRD.R;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NavigationActivity extends BaseActivity {

    /**
     * Set in onCreate from the intent extra, falling back to a boolean resource. It decides which
     * layout path setupToolbarLayout takes.
     */
    public boolean drawerEnabled;
	public DrawerLayout drawerLayout;
	public ListView drawerList;
	public DrawerListAdapter drawerAdapter;
	public FrameLayout contentFrame;

	/**
	 * Set on each drawer tap and read by the delayed task posted in DrawerItemClickListener.
	 */
	public boolean itemClicked;
	public Group menuModel;

	/**
	 * Created in onCreate. Drawer taps post to it, so it is null until onCreate has run.
	 */
	public Handler handler;

    @Override
	public void setupToolbarLayout(final int layoutResId) {

        // With the drawer on, delegates to setContentLayoutWithDrawer with the drawer toolbar.
        // Otherwise it uses the no-drawer toolbar and attaches the given layout to content_frame.
        if (drawerEnabled) {

            setContentLayoutWithDrawer(layoutResId, R.layout.toolbar_layout);

        } else {

            super.setupToolbarLayout(R.layout.toolbar_layout_no_drawer);

            contentFrame = (FrameLayout)findViewById(R.id.content_frame);

            final LayoutInflater inflater = this.getLayoutInflater();
            inflater.inflate(layoutResId, contentFrame, true);

            // Show 'home' action button
            G().n(true);
            G().p(true);
        }
	}

	/**
	 * Inflates the layout into the content frame, with the navigation drawer when enabled.
	 *
	 * @param toolbarResId id of toolbar layout to be inflated.
	 */
    public void setContentLayoutWithDrawer(final int layoutResId, final int toolbarResId) {

        // The else branch ignores toolbarResId and matches the no-drawer path of
        // setupToolbarLayout.
        if (drawerEnabled) {

            // The toolbar layout must be set before content_frame and drawer_layout can be found.
            super.setupToolbarLayout(toolbarResId);

            contentFrame = (FrameLayout)findViewById(R.id.content_frame);

            final LayoutInflater inflater = this.getLayoutInflater();
            inflater.inflate(layoutResId, contentFrame, true);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

            // Show 'home' action button
            final g.c_2 drawerToggle = new g.c_2(this, drawerLayout, toolbar);

            drawerLayout.setDrawerListener(drawerToggle);

            // Sync the toggle indicator with the current drawer state.
            final DrawerLayout toggleDrawerLayout = drawerToggle.b;
            if (toggleDrawerLayout.n(8388611)) {
                drawerToggle.d(1.0F);
            } else {
                drawerToggle.d(0.0F);
            }
            final int contentDescription = toggleDrawerLayout.n(8388611) ? drawerToggle.e : drawerToggle.d;
            final g.c_2.a_2 toggleDelegate = drawerToggle.a;
            if (!drawerToggle.f && !toggleDelegate.b()) {
                Log.w("ActionBarDrawerToggle",
                        "DrawerToggle may not show up because NavigationIcon is not visible. You may need to call actionbar.setDisplayHomeAsUpEnabled(true);");
                drawerToggle.f = true;
            }
            toggleDelegate.a(drawerToggle.c, contentDescription);


            // The menu comes from loadMenu and is null when parsing fails. It is handed to the
            // adapter together with the current App event config.
            menuModel = this.loadMenu();

            drawerList = (ListView) findViewById(R.id.left_drawer);
            drawerList.setAdapter(drawerAdapter = new DrawerListAdapter(this, menuModel, App.getEventConfig()));
            drawerList.setOnItemClickListener(new DrawerItemClickListener());

        } else {
            super.setupToolbarLayout(R.layout.toolbar_layout_no_drawer);

            contentFrame = (FrameLayout)findViewById(R.id.content_frame);

            final LayoutInflater inflater = this.getLayoutInflater();
            inflater.inflate(layoutResId, contentFrame, true);

            // Show 'home' action button
            G().n(true);
            G().p(true);
        }
	}

    /**
     * Returns "google," when checkPlayServices(false) is true and an empty string otherwise.
     * loadMenu uses it to filter menu categories.
     */
    public String getTrackingTags() {
        return checkPlayServices(false) ? "google," : "";
    }

	/**
	 * Load menu items for navigation menu.
	 */
	public final Group loadMenu() {

        // Parses menu_data.xml from the location given by AppConfig using a SAX reader. If opening
        // or parsing that file throws, it falls back to the bundled raw copy.
        try {

            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            SAXParser sp = parserFactory.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            ContentParser xmlHandler = new ContentParser();
            xr.setContentHandler(xmlHandler);
            InputStream inputStream = null;

            try {
                inputStream = AppConfig.openConfigFile(this, "menu_data.xml");

                xr.parse(new InputSource(inputStream));

            } catch (Exception e) {

                // The first stream is closed before being replaced by the raw resource. The
                // finally block then closes whichever stream was used last.
                FileStore.closeQuietly(inputStream);

                inputStream = this.getResources().openRawResource(R.raw.menu_data);

                xr.parse(new InputSource(inputStream));
            } finally {
                FileStore.closeQuietly(inputStream);
            }

            // The result is read from ContentParser's static contentSection, not from the handler
            // instance. It is filtered by the analytics id and the tracking tags, then reduced to
            // its first group.
            return ContentParser.contentSection.filterCategories(getString(R.string.analytics_tracking_id), this.getTrackingTags()).getFirstGroup();

        } catch (Exception ex) {
            // Any failure, including a failed fallback parse, is printed and yields null.
            System.out.println(ex);
            return null;
        }
    }

    /**
     * Shows SettingsFragment(0) in content_frame under the no-drawer toolbar, without any drawer.
     */
    public final void showSettingsFragment() {

        super.setupToolbarLayout(R.layout.toolbar_layout_no_drawer);

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction()
          .replace(R.id.content_frame, new SettingsActivity.SettingsFragment(0))
          .commit();

        // Show 'home' action button
        G().n(true);
        G().p(true);
    }

	/** The click listener for ListView in the navigation drawer */
    public final class DrawerItemClickListener implements ListView.OnItemClickListener {

        @Override
        public final void onItemClick(final AdapterView<?> parent, final View view, final int position,
                                      final long id) {

            // Posts a task that runs 500 ms after the tap and acts only if itemClicked is still
            // true then. The checked item and the itemClicked flag are set right after posting.
            NavigationActivity.this.handler.postDelayed(new Runnable() {
                public void run() {

                    if (NavigationActivity.this.itemClicked) {
                        NavigationActivity.this.drawerLayout.b(Gravity.LEFT, false);
                    }
                }
            }, 500);

            drawerList.setItemChecked(position, true);
            itemClicked = true;

            // The adapter item is cast to Session; a null item is neither logged nor opened.
            final Session session = (Session) drawerList.getAdapter().getItem(position);

            if (session != null) {

                logItemEvent("menu_item", position, session);

                final NavigationActivity instance = NavigationActivity.this;

                instance.openMenuItem(session);
            }
        }
    }

    public final void openMenuItem(final Session session) {

        // Dispatches on session.bio, compared ignoring case; the first match wins, and an unknown
        // keyword does nothing. bio must not be null.
        if (session.bio.equalsIgnoreCase("main") || session.bio.equalsIgnoreCase("home")) {

            final Intent intent = new Intent();
            // Targets MainActivity by a class name built from the package, and brings an existing
            // instance to the front rather than stacking a new one.
            intent.setComponent(new ComponentName(this.getPackageName(), this.getPackageName() + ".MainActivity"));
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("results")) {

            // The results and map entries both clear the shared App.eventConfig before opening, so
            // an event stored by another screen is dropped first.
            App.eventConfig = null;

            startDrawerActivity(new Intent(this.getApplicationContext(), ResultActivity.class), session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("event_bar")) {

            startDrawerActivity(new Intent(this.getApplicationContext(), EventBarActivity.class), session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("event_list")) {

            startDrawerActivity(new Intent(this.getApplicationContext(), EventsActivity.class), session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("event_select")) {

            // Only event_select passes true, which chooses the slide-down animation.
            startDrawerActivity(new Intent(this.getApplicationContext(), EventSelectActivity2.class), session.getDisplayTitle(), true);

        } else if (session.bio.equalsIgnoreCase("my_results")) {

            startDrawerActivity(new Intent(this.getApplicationContext(), MyResultsActivity.class), session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("my_registrations")) {

            startDrawerActivity(new Intent(this.getApplicationContext(), MyEventsActivity2.class), session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("my_offers")) {

            startDrawerActivity(new Intent(this.getApplicationContext(), MyEventsActivity.class), session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("workouts")) {

            startDrawerActivity(new Intent(this.getApplicationContext(), MyWorkoutsActivity.class), session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("training")) {

            // Training and schedule open the same ProgramActivity with different data file names
            // under the program_data.xml key; only training adds a screen_name.
            final Intent intent = new Intent(this.getApplicationContext(), ProgramActivity.class);
            intent.putExtra("program_data.xml", "training_data.xml");
            intent.putExtra("screen_name", "Training");

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("schedule")) {

            final Intent intent = new Intent(this.getApplicationContext(), ProgramActivity.class);
            intent.putExtra("program_data.xml", "program_data.xml");

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("calendar")) {

            // Calendar uses ProgramActivity2 with the same data file as schedule.
            final Intent intent = new Intent(this.getApplicationContext(), ProgramActivity2.class);
            intent.putExtra("program_data.xml", "program_data.xml");

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("post")) {

            final Intent intent = new Intent(this.getApplicationContext(), PostListActivity.class);
            intent.putExtra("post_data.xml", "post_data.xml");

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("info")) {

            final Intent intent = new Intent(this.getApplicationContext(), InfoActivity.class);

            // When session.company is not empty, it names the info data file to load. It must not
            // be null here, since length() is called on it.
            if (session.company.length() > 0) {
                intent.putExtra("info_data.xml", session.company);
            } else {
                intent.putExtra("info_data.xml", "info_data.xml");
            }

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("info_bar")) {

            final Intent intent = new Intent(this.getApplicationContext(), InfoBarActivity.class);

            if (session.company.length() > 0) {
                intent.putExtra("info_data.xml", session.company);
            } else {
                intent.putExtra("info_data.xml", "info_data.xml");
            }

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("news")) {

            final Intent intent = new Intent(this.getApplicationContext(), NewsActivity.class);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("share")) {

            final Intent intent = new Intent(this.getApplicationContext(), ImageShareActivity.class);
            intent.putExtra("dk.jaldedex.extra_share_type", 0);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("social")) {

            final Intent intent = new Intent(this.getApplicationContext(), SocialActivity.class);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("pace")) {

            final Intent intent = new Intent(this.getApplicationContext(), PaceActivity.class);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("map")) {

            final Intent intent = new Intent(this.getApplicationContext(), MapsActivity.class);

            // The map id extra is added only when company is not empty.
            if (!StringUtils.isEmpty(session.company)) {
                intent.putExtra("dk.jaldedex.extra_map_id", session.company);
            }

            App.eventConfig = null;

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("map_select")) {

            final Intent intent = new Intent(this.getApplicationContext(), MapBarActivity.class);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("offline_map")) {

            final Intent intent = new Intent(this.getApplicationContext(), MapsActivity.class);
            intent.putExtra("enable_offline_map", true);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("photo")) {

            final Intent intent = new Intent(this.getApplicationContext(), SocialHostActivity.class);
            intent.putExtra("social_data.xml", "photo_data.xml");

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("media")) {

            final Intent intent = new Intent(this.getApplicationContext(), VideoGroupActivity.class);

            startDrawerActivity(intent, session.getDisplayTitle(), false);

        } else if (session.bio.equalsIgnoreCase("browser") || session.bio.equalsIgnoreCase("safari")) {

            // Open link in browser
            final String link = session.fallbackCode;

            // Browser and safari open fallbackCode with an external VIEW intent outside
            // startDrawerActivity, so this screen stays open. If no app can handle it, a toast is
            // shown and logging is skipped.
            try {

                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(intent);

                logBrowserEvent(session.getDisplayCode(), session.getDisplayTitle());

            } catch (ActivityNotFoundException e) {
                Toast.makeText(this.getApplicationContext(), "You don't have any browser to open web pages", Toast.LENGTH_LONG).show();
            }

        } else if (session.bio.equalsIgnoreCase("webview")) {

            // Webview passes the raw title instead of getDisplayTitle, along with the url, config
            // key and page id.
            final Intent intent = new Intent(NavigationActivity.this.getApplicationContext(), WebViewActivity.class);
            intent.putExtra("dk.jaldedex.title", session.title);
            intent.putExtra("dk.jaldedex.url_string", session.fallbackCode);
            intent.putExtra("dk.jaldedex.config", session.key);
            intent.putExtra("dk.jaldedex.page_id", session.getDisplayCode());

            startDrawerActivity(intent, session.title, false);

        } else if (session.bio.equalsIgnoreCase("app_share")) {


            // Nothing is shared when localTitle is empty. Otherwise fallbackCode, if present, is
            // appended after it on a new line.
            if (session.localTitle.length() > 0) {
                String shareText = session.localTitle;

                // URL text
                if (session.fallbackCode != null) {
                    shareText = StringUtils.concat(shareText, "\r\n", session.fallbackCode);
                }

                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, App.getStringResource(R.string.app_share_subject));
                intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

                startActivity(Intent.createChooser(intent, "Share to"));
            }

        } else if (session.bio.equalsIgnoreCase("settings")) {

            // Settings opens directly, without the drawer extras and without finishing this
            // screen.
            final Intent intent = new Intent(this.getApplicationContext(), SettingsActivity.class);

            startActivity(intent);

        } else if (session.bio.equalsIgnoreCase("mail")) {

            final Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("message/rfc822");

            final String emailAddressList = session.link;

            // link holds comma-separated recipients, so "a,b" becomes two entries; company becomes
            // the subject.
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddressList.split(","));

            intent.putExtra(Intent.EXTRA_SUBJECT, session.company);

            // The version code falls back to 0 if the package lookup fails. It goes, with the
            // device model and API level, into both the plain and the HTML message footers.
            int versionCode = 0;
            try {
                versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException nnfe) {
            }

            intent.putExtra(Intent.EXTRA_TEXT, String.format("\n\n------------------------------\nDevice: %s\nAPI: %d\nVersion: %d\n------------------------------\n\n", Build.MODEL, Build.VERSION.SDK_INT, versionCode));
            intent.putExtra(Intent.EXTRA_HTML_TEXT, String.format("<br><br>------------------------------<br>Device: %s<br>API: %d<br>Version: %d<br>------------------------------<br><br>", Build.MODEL, Build.VERSION.SDK_INT, versionCode));

            try {
                // With no mail app installed, a short toast is shown instead of the chooser.
                this.startActivity(Intent.createChooser(intent, "Send mail..."));
            } catch (final ActivityNotFoundException ex) {
                Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            }
        }
    }

	/**
	 * Starts the screen with the drawer enabled and closes this one unless it is the main screen.
	 */
    public final void startDrawerActivity(final Intent intent, final String title, final boolean isAnimated) {

        // Every screen started here gets the drawer flag set to true, which is the flag
        // NavigationActivity.onCreate reads, along with the given title.
        intent.putExtra("dk.jaldedex.navigation.drawer", true);
        intent.putExtra(Intent.EXTRA_TITLE, title);

        startActivity(intent);

        if (isAnimated) {
            // Push down modal slide and push down flow destination.
            overridePendingTransition(R.anim.modal_slide_in_down, R.anim.modal_push_down);

        } else {
            // Push up modal slide and push down flow destination.
            overridePendingTransition(R.anim.modal_slide_in_up, R.anim.modal_push_down);
        }

        // Screens other than MainActivity close as they navigate, so drawer hops replace one
        // another instead of piling up.
        if (!(this instanceof MainActivity)) {
            this.finish();
        }
    }

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // This must run before any setupToolbarLayout call. A missing extra falls back to the
        // default_navigation_drawer_enabled resource.
        this.drawerEnabled = this.getIntent().getBooleanExtra("dk.jaldedex.navigation.drawer",
                this.getResources().getBoolean(R.bool.default_navigation_drawer_enabled));

        this.handler = new Handler();
	}
}
