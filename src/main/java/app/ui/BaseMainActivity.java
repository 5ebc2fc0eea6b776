/*
 * Runs the app's main screen. onCreate either hands a repeat launch back to the already running
 * main activity, or sets up the selected event, Firebase services, feature buttons and an optional
 * countdown, and then routes any pending deep-link or notification parameters. Feature buttons and
 * banners come from main_data.xml: loadScreenData parses it and filters it by the tracking tags,
 * and buildIntent maps each row's bio type to a target screen or browser intent. The static
 * activeInstance marks a live main screen. The launchingActivity flag is set whenever this screen
 * opens another one, so onResume skips its prompts on return and onStop skips its leaving log.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.model.AppConfig;
import app.model.ContentParser;
import app.model.Participant;
import app.model.Section;
import app.model.Session;
import app.model.WorkoutSummary;
import app.model.UserProfile;
import app.model.Waypoint;
import app.util.AnalyticsTracker;
import app.util.RemoteConfigHelper;
import app.util.StringUtils;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.EventBarActivity;
import dk.jaldedex.common.activities.ImageShareActivity;
import dk.jaldedex.common.activities.InfoActivity;
import dk.jaldedex.common.activities.InfoBarActivity;
import dk.jaldedex.common.activities.MapBarActivity;
import dk.jaldedex.common.activities.MapsActivity;
import dk.jaldedex.common.activities.PaceActivity;
import dk.jaldedex.common.activities.ParticipantActivity;
import dk.jaldedex.common.activities.ProgramActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.activities.SocialActivity;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.data.App;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Subclasses supply only the drawer menu. Layout, routing and lifecycle handling are shared here,
 * and the layout comes from layout_features inside the drawer host.
 */
public abstract class BaseMainActivity extends DrawerActivity {
    /**
     * Set at the end of a full onCreate and cleared when a back press finishes the screen. A
     * non-null value at onCreate means another main screen is live, so the new one forwards its
     * intent and closes.
     */
    public static BaseMainActivity activeInstance = null;
    public AppConfig appConfig;
    public View counterContainer;
    public TextView counterHeader;
    public TextView counterText1;
    public TextView counterText2;
    public TextView counterText3;
    public TextView counterText4;
    /**
     * Started in onCreate and onRestart only when the counter container exists. It is cancelled
     * and nulled in onStop, so each visible period has at most one running timer.
     */
    public CountDownTimer refreshTimer = null;
    /**
     * This field and the ones down to extra hold the pending launch parameters that onCreate reads
     * from a VIEW URI or from the extras and then uses to pick a first screen.
     */
    public int eventId = 0;
    public int entryId = 0;
    public int onRegistrationId = 0;
    public int profileId = 0;
    public boolean favorite = false;
    public String message = null;
    public String title = null;
    public String page = null;
    public String url = null;
    public String extra = null;
    /**
     * True between starting a child screen from here and the next onResume. It tells onResume and
     * onStop that leaving this screen was an in-app navigation.
     */
    public boolean launchingActivity = false;
    /**
     * The profile restored for the selected event. Its role name becomes part of the tracking tags
     * that filter main_data.xml.
     */
    public UserProfile session;
    /**
     * Lets the notification permission be requested at most once per instance. onResume clears it
     * after the first eligible check.
     */
    public boolean askNotificationPermission = true;
    /**
     * Registered in a field initializer so registration happens before the activity starts, which
     * the result API requires. The grant result is ignored.
     */
    public final ActivityResultLauncher<String> notificationPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
    });

    /**
     * Menu resource passed to setContentLayoutWithDrawer in onCreate.
     */
    public abstract int getDrawerMenuId();

    @Override
    public String getTrackingTags() {
        // With Play Services available the result is "google," followed by the role name. Without
        // them it is the role name alone. loadScreenData uses these tags to filter categories.
        String tags = checkPlayServices(false) ? "google," : "";
        return tags.concat(this.session.getRoleName());
    }

    public final void buildFeatureButtons() {
        final Section section = loadScreenData(0);
        // Just the section's rows show: buttons past them, left by an earlier profile's section, are hidden
        for (int id = section.rows.size() + 1, resId; (resId = App.instance.getResources().getIdentifier("feature_button" + id, "id", App.instance.getPackageName())) != 0; id++) {
            findViewById(resId).setVisibility(View.GONE);
        }
        // Row index id drives button feature_button(id+1), so row 0 fills feature_button1. If the
        // layout has no such button, findViewById returns null, the NPE is caught below, and only
        // that row is skipped.
        for (int id = 0; id < section.rows.size(); id++) {
            final Session item = section.getRow(id);
            try {
                int resId = App.instance.getResources().getIdentifier(String.format("feature_button%d", Integer.valueOf(id + 1)), "id", App.instance.getPackageName());
                View viewRoot = findViewById(resId);
                viewRoot.setVisibility(View.VISIBLE);
                // The language field holds a drawable name for the icon. An empty value clears the
                // image so a reused button shows no icon from an earlier build.
                if (item.language.length() > 0) {
                    int iconResId = App.getDrawableId(item.language);
                    int iconColor = ContextCompat.getColor(this, R.color.primary_color);
                    View v = viewRoot.findViewById(R.id.feature_icon);
                    if ((v != null) && (v instanceof ImageView)) {
                        ImageView iconView = (ImageView) v;
                        iconView.setImageResource(iconResId);
                        // A zero colour would make a fully transparent tint, so the tint is
                        // applied only for a non-zero colour.
                        if (iconColor != 0) {
                            ImageViewCompat.setImageTintList(iconView, ColorStateList.valueOf(iconColor));
                        }
                    }
                } else {
                    View v2 = viewRoot.findViewById(R.id.feature_icon);
                    if ((v2 != null) && (v2 instanceof ImageView)) {
                        ImageView iconView2 = (ImageView) v2;
                        iconView2.setImageDrawable(null);
                    }
                }
                String title = item.title;
                View v3 = viewRoot.findViewById(R.id.feature_title);
                if ((v3 != null) && (v3 instanceof TextView)) {
                    TextView tv = (TextView) v3;
                    tv.setText(title);
                }
                String subtitle = item.localTitle;
                View v4 = viewRoot.findViewById(R.id.feature_subtitle);
                if ((v4 != null) && (v4 instanceof TextView)) {
                    TextView tv2 = (TextView) v4;
                    tv2.setText(subtitle);
                }
                // Copied to a final local so the click listener can log the row's position.
                final int index = id;
                viewRoot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Session clicked = item;
                        BaseMainActivity baseMainActivity = BaseMainActivity.this;
                        BaseActivity.logItemEvent("main_feature", index, clicked);
                        // Signup rows do not navigate. They ask for confirmation first, and the
                        // two listener classes handle the OK and Cancel outcomes.
                        if (clicked.bio.equalsIgnoreCase("signup")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(baseMainActivity, R.style.AlertDialogTheme);
                            builder.setMessage(baseMainActivity.getString(R.string.dialog_frontpage_signup)).setTitle(baseMainActivity.getString(R.string.dialog_frontpage_new_profile_title)).setPositiveButton(baseMainActivity.getString(R.string.generic_ok), new SignupDialogClickListener(baseMainActivity, clicked)).setNegativeButton(baseMainActivity.getString(R.string.generic_cancel), new SignupCancelListener(baseMainActivity));
                            builder.show();
                            return;
                        }
                        Intent intent = baseMainActivity.buildIntent(clicked);
                        // Screens opened from a feature button get no navigation drawer. The
                        // deep-link paths in onCreate pass true instead.
                        intent.putExtra("dk.jaldedex.navigation.drawer", false);
                        intent.putExtra("android.intent.extra.TITLE", clicked.getDisplayTitle());
                        baseMainActivity.startActivity(intent);
                        baseMainActivity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        // Tells the next onResume that the user is returning from an in-app
                        // screen, so the offline and permission prompts are skipped.
                        baseMainActivity.launchingActivity = true;
                    }
                });
                // A company value of "alert" tints the icon and title in alert colours. Otherwise
                // both are reset, because the same views are refilled when the buttons are
                // rebuilt.
                if (item.company.equalsIgnoreCase("alert")) {
                    ((ImageView) viewRoot.findViewById(R.id.feature_icon)).setColorFilter(getResources().getColor(R.color.alert_icon_color));
                    ((TextView) viewRoot.findViewById(R.id.feature_title)).setTextColor(getResources().getColor(R.color.alert_text_color));
                } else {
                    ((ImageView) viewRoot.findViewById(R.id.feature_icon)).clearColorFilter();
                    ((TextView) viewRoot.findViewById(R.id.feature_title)).setTextColor(getResources().getColor(R.color.primary_text));
                }
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
        // Screen level 1 holds banners: row 0 feeds the left image and row 1 the right image. A
        // blank drawable name or a missing image view leaves the existing picture unchanged.
        Section banners = loadScreenData(1);
        if (banners.rows.size() > 0) {
            Session bannerLeft = banners.getRow(0);
            try {
                ImageView leftBanner = (ImageView) findViewByName("left_banner_image");
                if (!StringUtils.isBlank(bannerLeft.language) && leftBanner != null) {
                    leftBanner.setImageResource(App.getDrawableId(bannerLeft.language));
                }
            } catch (Exception err2) {
                err2.printStackTrace();
            }
        }
        if (banners.rows.size() > 1) {
            Session bannerRight = banners.getRow(1);
            try {
                ImageView rightBanner = (ImageView) findViewByName("right_banner_image");
                if (!StringUtils.isBlank(bannerRight.language) && rightBanner != null) {
                    rightBanner.setImageResource(App.getDrawableId(bannerRight.language));
                }
            } catch (Exception err3) {
                err3.printStackTrace();
            }
        }
    }

    /**
     * Matches the row's bio type case-insensitively and builds the intent for it. An unknown type
     * returns an empty Intent with no target. Shop, banner, browser and safari all open
     * fallbackCode as a VIEW URI and log a browser event. Any exception is rethrown as a
     * RuntimeException that names the type.
     */
    public Intent buildIntent(Session row) {
        Intent intent = new Intent();
        try {
            if (row.bio.equalsIgnoreCase("results")) {
                intent = new Intent(this, ResultActivity.class);
            } else if (row.bio.equalsIgnoreCase("event_bar")) {
                intent = new Intent(this, EventBarActivity.class);
            } else if (row.bio.equalsIgnoreCase("event_list")) {
                intent = new Intent(this, EventsActivity.class);
            } else if (row.bio.equalsIgnoreCase("my_results")) {
                intent = new Intent(this, MyResultsActivity.class);
            } else if (row.bio.equalsIgnoreCase("my_registrations")) {
                intent = new Intent(this, MyEventsActivity2.class);
            } else if (row.bio.equalsIgnoreCase("my_offers")) {
                intent = new Intent(this, MyEventsActivity.class);
            } else if (row.bio.equalsIgnoreCase("workouts")) {
                intent = new Intent(this, MyWorkoutsActivity.class);
            } else if (row.bio.equalsIgnoreCase("training")) {
                intent = new Intent(this, ProgramActivity.class);
                // The extra keyed "program_data.xml" names the data file ProgramActivity loads.
                // Training points it at training_data.xml and also sets a screen name.
                intent.putExtra("program_data.xml", "training_data.xml");
                intent.putExtra("screen_name", "Training");
            } else if (row.bio.equalsIgnoreCase("schedule")) {
                intent = new Intent(this, ProgramActivity.class);
                intent.putExtra("program_data.xml", "program_data.xml");
            } else if (row.bio.equalsIgnoreCase("calendar")) {
                intent = new Intent(this, ProgramActivity2.class);
                intent.putExtra("program_data.xml", "program_data.xml");
            } else if (row.bio.equalsIgnoreCase("news")) {
                intent = new Intent(this, NewsActivity.class);
            } else if (row.bio.equalsIgnoreCase("info")) {
                intent = new Intent(this, InfoActivity.class);
                intent.putExtra("info_data.xml", "info_data.xml");
            } else if (row.bio.equalsIgnoreCase("info_bar")) {
                intent = new Intent(this, InfoBarActivity.class);
                intent.putExtra("info_data.xml", "info_data.xml");
            } else if (row.bio.equalsIgnoreCase("map")) {
                intent = new Intent(this, MapsActivity.class);
                // The row's company field carries an optional map id, which is passed on only when
                // it is not blank.
                if (!StringUtils.isBlank(row.company)) {
                    intent.putExtra("dk.jaldedex.extra_map_id", row.company);
                }
                intent.putExtra("enable_route_section", true);
            } else if (row.bio.equalsIgnoreCase("map_select")) {
                intent = new Intent(this, MapBarActivity.class);
            } else if (row.bio.equalsIgnoreCase("media")) {
                intent = new Intent(this, VideoGroupActivity.class);
            } else if (row.bio.equalsIgnoreCase("photo")) {
                // Built with the application context rather than the activity, and it loads
                // photo_data.xml as its social data file.
                intent = new Intent(getApplicationContext(), SocialHostActivity.class);
                intent.putExtra("social_data.xml", "photo_data.xml");
            } else if (row.bio.equalsIgnoreCase("pace")) {
                intent = new Intent(this, PaceActivity.class);
            } else if (row.bio.equalsIgnoreCase("share")) {
                intent = new Intent(this, ImageShareActivity.class);
                intent.putExtra("dk.jaldedex.extra_share_type", 0);
            } else if (row.bio.equalsIgnoreCase("social")) {
                intent = new Intent(this, SocialActivity.class);
            } else if (row.bio.equalsIgnoreCase("shop")) {
                // fallbackCode holds the URL for the external-browser types, and the event is
                // logged with the row's display code and title.
                intent = new Intent("android.intent.action.VIEW", Uri.parse(row.fallbackCode));
                BaseActivity.logBrowserEvent(row.getDisplayCode(), row.title);
            } else if (row.bio.equalsIgnoreCase("banner")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(row.fallbackCode));
                BaseActivity.logBrowserEvent(row.getDisplayCode(), row.title);
            } else if (row.bio.equalsIgnoreCase("browser") || row.bio.equalsIgnoreCase("safari")) {
                intent = new Intent("android.intent.action.VIEW", Uri.parse(row.fallbackCode));
                BaseActivity.logBrowserEvent(row.getDisplayCode(), row.title);
            } else if (row.bio.equalsIgnoreCase("webview")) {
                // The embedded web view gets the title, the row key as its config, the URL and the
                // display code as a page id.
                intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("dk.jaldedex.title", row.getDisplayTitle());
                intent.putExtra("dk.jaldedex.config", row.key);
                intent.putExtra("dk.jaldedex.url_string", row.fallbackCode);
                intent.putExtra("dk.jaldedex.page_id", row.getDisplayCode());
            }
            return intent;
        } catch (Exception err) {
            throw new RuntimeException("No Intent found for type: " + row.bio, err);
        }
    }

    /**
     * Parses main_data.xml on every call and returns one screen's section: level 0 holds the
     * feature buttons and level 1 the banners. The parsed tree is filtered by the main config key
     * and the tracking tags, and then the first group is taken. On any failure the empty Section
     * created first is returned, so callers see zero rows.
     */
    public Section loadScreenData(int screenLevel) {
        Section map = new Section();
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            ContentParser myXMLHandler = new ContentParser();
            xr.setContentHandler(myXMLHandler);
            InputStream is = AppConfig.openConfigFile(this, "main_data.xml");
            // A config file from AppConfig takes priority. A null stream means there is none, and
            // the bundled raw resource is parsed instead.
            if (is != null) {
                try {
                    xr.parse(new InputSource(is));
                } finally {
                    is.close();
                }
            } else {
                InputStream input = getResources().openRawResource(R.raw.main_data);
                try {
                    xr.parse(new InputSource(input));
                } finally {
                    input.close();
                }
            }
            // Reads the static contentSection that the handler filled during parse, so this line
            // must come after the parse.
            map = ContentParser.contentSection.filterCategories(getString(R.string.config_xml_main_key), getTrackingTags()).getFirstGroup().getSubgroup(screenLevel);
            return map;
        } catch (Exception err) {
            System.out.println(err);
            return map;
        }
    }

    /**
     * Parses a compound id of the form "event:registration[:favorite]". For example, "12:345:1"
     * sets eventId 12, onRegistrationId 345 and favorite true. "12" alone changes nothing.
     * onCreate calls this last, so a pid overrides the separate eventid, onregid and favorite
     * values.
     */
    public final void applyPendingParams(String pid) {
        if (pid != null) {
            String[] list = pid.split(":");
            if (list.length >= 2) {
                this.eventId = StringUtils.toInt(list[0]);
                this.onRegistrationId = StringUtils.toInt(list[1]);
            }
            if (list.length >= 3) {
                this.favorite = StringUtils.toInt(list[2]) > 0;
            }
        }
    }

    /**
     * Asks before opening a banner's target. The title template's "[Page]" is replaced with the
     * row title. OK logs the choice and navigates through buildIntent, and Cancel only logs.
     */
    public final void showPageDialog(final Session row) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        builder.setMessage(getString(R.string.dialog_frontpage_show_page_description)).setTitle(getString(R.string.dialog_frontpage_show_page_title).replace("[Page]", row.title)).setPositiveButton(getString(R.string.generic_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.logSelectContent("main_show_page_dialog", "main_show_page_dialog_ok", BaseMainActivity.this.getString(R.string.generic_ok));
                BaseMainActivity baseMainActivity = BaseMainActivity.this;
                // Starting the screen and then setting launchingActivity keeps the return to this
                // screen from triggering the onResume prompts.
                baseMainActivity.startActivity(baseMainActivity.buildIntent(row));
                BaseMainActivity baseMainActivity2 = BaseMainActivity.this;
                baseMainActivity2.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                BaseMainActivity baseMainActivity3 = BaseMainActivity.this;
                baseMainActivity3.launchingActivity = true;
            }
        }).setNegativeButton(getString(R.string.generic_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.logSelectContent("main_show_page_dialog", "main_show_page_dialog_cancel", BaseMainActivity.this.getString(R.string.generic_cancel));
            }
        });
        builder.show();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        Window window = getWindow();
        // Sets the same window format as onCreate, once the window is attached.
        window.setFormat(1);
    }

    /**
     * A back press first closes whichever drawer is open, checking the start side before the end
     * side. Only when no drawer is open, or there is no drawer layout, does it clear
     * activeInstance and finish, so a later launch is not treated as a duplicate.
     */
    @Override
    public final void onBackPressed() {
        DrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(8388611)) {
                this.drawerLayout.closeDrawer(8388611, true);
            } else if (this.drawerLayout.isDrawerOpen(8388613)) {
                this.drawerLayout.closeDrawer(8388613, true);
            } else {
                activeInstance = null;
                finish();
            }
        } else {
            activeInstance = null;
            finish();
        }
    }

    /**
     * The view's tag holds the banner index. A non-numeric tag leaves the index at 0, meaning the
     * left banner. An index at or past the banner count does nothing.
     */
    public void onBannerClick(View v) {
        int id = 0;
        try {
            id = Integer.parseInt(v.getTag().toString());
        } catch (NumberFormatException err) {
        }
        if (id < loadScreenData(1).rows.size()) {
            final Session row = loadScreenData(1).getRow(id);
            BaseActivity.logItemEvent("main_banner", id, row);
            showPageDialog(row);
        }
    }

    /**
     * Calls run in a fixed order: restore the profile, set up the layout and drawer, check for a
     * duplicate instance, then set up the event, Firebase, buttons and counter, and finally route
     * the pending parameters and check the app version.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setFormat(1);
        this.session = UserProfile.restoreProfile(App.getSelectedEventId());
        this.drawerEnabled = getResources().getBoolean(R.bool.feature_navigation_drawer);
        this.hasRightDrawer = getResources().getBoolean(R.bool.feature_navigation_drawer_right);
        setContentLayoutWithDrawer(R.layout.layout_features, getDrawerMenuId());
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        // A main screen is already live, so this instance rebuilds the launch data into an intent
        // for MainActivity, starts it and finishes. Clearing activeInstance first lets the
        // relaunched instance take the full setup path.
        if (activeInstance != null) {
            activeInstance = null;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), getPackageName() + ".MainActivity"));
            intent.addFlags(335544320);
            // Only the listed keys are forwarded, each copied as a string extra.
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String message = bundle.getString("message");
                if (message != null) {
                    intent.putExtra("message", message);
                }
                String messageTitle = bundle.getString("title");
                if (messageTitle != null) {
                    intent.putExtra("title", messageTitle);
                }
                String page = bundle.getString("page");
                if (page != null) {
                    intent.putExtra("page", page);
                }
                String url = bundle.getString("url");
                if (url != null) {
                    intent.putExtra("url", url);
                }
                String extra = bundle.getString("extra");
                if (extra != null) {
                    intent.putExtra("extra", extra);
                }
                String eventId = bundle.getString("eventid");
                if (eventId != null) {
                    intent.putExtra("eventid", eventId);
                }
                String entryId = bundle.getString("entryid");
                if (entryId != null) {
                    intent.putExtra("entryid", entryId);
                }
                String raceId = bundle.getString("onregid");
                if (raceId != null) {
                    intent.putExtra("onregid", raceId);
                }
                String profileId = bundle.getString("profileid");
                if (profileId != null) {
                    intent.putExtra("profileid", profileId);
                }
                String pid = bundle.getString("pid");
                if (pid != null) {
                    intent.putExtra("pid", pid);
                }
                String favorite = bundle.getString("favorite");
                if (favorite != null) {
                    intent.putExtra("favorite", favorite);
                }
                // Every extra, including unlisted ones, is written to the debug log.
                for (String key : bundle.keySet()) {
                    Log.d("DEBUG", "Key: " + key + " Value: " + bundle.get(key));
                }
            }
            // For VIEW launches the URI query parameters are copied after the extras. A parameter
            // present in both places therefore overwrites the extra of the same name.
            if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
                    Uri data = getIntent().getData();
                    String eventId2 = data.getQueryParameter("eventid");
                    if (eventId2 != null) {
                        intent.putExtra("eventid", eventId2);
                    }
                    String entryId2 = data.getQueryParameter("entryid");
                    if (entryId2 != null) {
                        intent.putExtra("entryid", entryId2);
                    }
                    String raceId2 = data.getQueryParameter("onregid");
                    if (raceId2 != null) {
                        intent.putExtra("onregid", raceId2);
                    }
                    String message2 = data.getQueryParameter("message");
                    if (message2 != null) {
                        intent.putExtra("message", message2);
                    }
                    String messageTitle2 = data.getQueryParameter("title");
                    if (messageTitle2 != null) {
                        intent.putExtra("title", messageTitle2);
                    }
                    String page2 = data.getQueryParameter("page");
                    if (page2 != null) {
                        intent.putExtra("page", page2);
                    }
                    String url2 = data.getQueryParameter("url");
                    if (url2 != null) {
                        intent.putExtra("url", url2);
                    }
                    String extra2 = data.getQueryParameter("extra");
                    if (extra2 != null) {
                        intent.putExtra("extra", extra2);
                    }
                    String profileId = data.getQueryParameter("profileid");
                    if (profileId != null) {
                        intent.putExtra("profileid", profileId);
                    }
                    String pid = data.getQueryParameter("pid");
                    if (pid != null) {
                        intent.putExtra("pid", pid);
                    }
                    String favorite = data.getQueryParameter("favorite");
                    if (favorite != null) {
                        intent.putExtra("favorite", favorite);
                    }
                    Log.d("DEBUG", "URL Query: " + data.getQuery());
            }
            // The forward happens here, and return skips the rest of setup for this instance.
            startActivity(intent);
            finish();
            return;
        }
        activeInstance = this;
        this.appConfig = App.getConfig();
        int selectedEventId = App.getSelectedEventId();
        // Reset the selected event when the config no longer contains it
        boolean eventFound = false;
        // A config item matches when its type equals the saved event id.
        Iterator<Waypoint> it = this.appConfig.items.iterator();
        while (it.hasNext()) {
            Waypoint waypoint = it.next();
            if (waypoint.type == selectedEventId) {
                eventFound = true;
                break;
            }
        }
        if (!eventFound) {
            App.saveSelectedEventId(0);
        }
        // Zero means no event is selected, so the config's default takes over. For example, a
        // saved id of 7 that no item has is reset to 0 and then replaced by appConfig.selectedId.
        if (App.getSelectedEventId() == 0) {
            App.saveSelectedEventId(this.appConfig.selectedId);
        }
        AnalyticsTracker.analytics = FirebaseAnalytics.getInstance(this);
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote config values are fetched from the server at most once per 3600 seconds, that is,
        // once an hour.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600L).build();
        remoteConfig.setConfigSettingsAsync(settings);
        HashMap defaults = RemoteConfigHelper.loadDefaults(R.xml.default_config_mobile_app);
        // The runtime defaults are merged after the base defaults, so any key present in both
        // takes the runtime value.
        defaults.putAll(RemoteConfigHelper.loadDefaults(R.xml.default_config_mobile_app_runtime));
        remoteConfig.setDefaultsAsync(defaults);
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        RemoteConfigHelper.refresh();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenLayout = getResources().getConfiguration().screenLayout;
        String size = "UNKNOWN";
        // The low four bits of screenLayout give the size class, for example 3 gives "LARGE". The
        // 32 bit adds "_LONG", so a long normal screen reports "NORMAL_LONG".
        switch (screenLayout & 15) {
            case 1:
                size = "SMALL";
                break;
            case 2:
                size = "NORMAL";
                break;
            case 3:
                size = "LARGE";
                break;
            case 4:
                size = "XLARGE";
                break;
        }
        String str3 = (screenLayout & 32) > 0 ? size.concat("_LONG") : size;
        String deviceScreenSize = String.format("%dx%d@%.2f", Integer.valueOf((int) (metrics.widthPixels / metrics.density)), Integer.valueOf((int) (metrics.heightPixels / metrics.density)), Float.valueOf(metrics.density));
        Log.d("DEBUG", "+-----------------------------------+");
        Log.d("DEBUG", "| VERSION = " + Build.VERSION.SDK_INT);
        Log.d("DEBUG", "| METRICS = " + metrics.toString());
        Log.d("DEBUG", "| SCREENSIZE = " + deviceScreenSize);
        Log.d("DEBUG", "| SCREENLAYOUT = " + str3);
        Log.d("DEBUG", "| LOCALE = " + getResources().getConfiguration().locale);
        String str4 = Build.MODEL;
        Log.d("DEBUG", "| MODEL = " + str4);
        Log.d("DEBUG", "| MANUFACTURER = " + Build.MANUFACTURER);
        Log.d("DEBUG", "+----------------------------------+");
        // The value comes first and the property name second. The screen property repeats the
        // deviceScreenSize format.
        AnalyticsTracker.setUserProperty(str4, "device_make");
        AnalyticsTracker.setUserProperty(this.appConfig.version, "app_config");
        AnalyticsTracker.setUserProperty(String.format("%dx%d@%.2f", Integer.valueOf((int) (metrics.widthPixels / metrics.density)), Integer.valueOf((int) (metrics.heightPixels / metrics.density)), Float.valueOf(metrics.density)), "device_screen");
        buildFeatureButtons();
        // The counter block is optional in the layout. Its four fields start at "0", and the
        // countdown timer is started only when the block exists and a config is loaded.
        View findViewByName = findViewByName("counter_container");
        this.counterContainer = findViewByName;
        if (findViewByName != null) {
            this.counterHeader = (TextView) findViewByName("counter_header");
            this.counterText1 = (TextView) findViewById(R.id.counter_subtitle1);
            this.counterText2 = (TextView) findViewById(R.id.counter_subtitle2);
            this.counterText3 = (TextView) findViewById(R.id.counter_subtitle3);
            this.counterText4 = (TextView) findViewById(R.id.counter_subtitle4);
            this.counterText1.setText("0");
            this.counterText2.setText("0");
            this.counterText3.setText("0");
            this.counterText4.setText("0");
            if ((this.counterContainer != null) && (this.appConfig != null)) {
                this.refreshTimer = new RaceCountdownTimer(this).start();
            }
        }
        // A dynamic link attached to the launch intent is only logged here. Routing uses the
        // intent's own data and extras below.
        FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent())
                .addOnSuccessListener(this, pendingDynamicLinkData -> {
                    if (pendingDynamicLinkData != null) {
                        Log.d("DEBUG", "Dynamic link: " + pendingDynamicLinkData.getLink());
                    }
                })
                .addOnFailureListener(this, err -> Log.w("DEBUG", "getDynamicLink:onFailure", err));
        // A VIEW launch reads every parameter from the URI query. Any other launch reads the
        // extras, where the numeric ids default to "0".
        if ("android.intent.action.VIEW".equals(getIntent().getAction())) {
            Uri data2 = getIntent().getData();
            this.eventId = StringUtils.toInt(data2.getQueryParameter("eventid"));
            this.entryId = StringUtils.toInt(data2.getQueryParameter("entryid"));
            this.onRegistrationId = StringUtils.toInt(data2.getQueryParameter("onregid"));
            this.profileId = StringUtils.toInt(data2.getQueryParameter("profileid"));
            this.favorite = StringUtils.toInt(data2.getQueryParameter("favorite")) > 0;
            this.url = data2.getQueryParameter("url");
            this.extra = data2.getQueryParameter("extra");
            this.page = data2.getQueryParameter("page");
            this.title = data2.getQueryParameter("title");
            this.message = data2.getQueryParameter("message");
            // Applied last so a pid overrides the separate eventid, onregid and favorite values.
            applyPendingParams(data2.getQueryParameter("pid"));
        } else {
            Bundle bundle2 = getIntent().getExtras();
            if (bundle2 != null) {
                this.url = bundle2.getString("url");
                this.extra = bundle2.getString("extra");
                this.page = bundle2.getString("page");
                this.title = bundle2.getString("title");
                this.message = bundle2.getString("message");
                this.eventId = StringUtils.toInt(bundle2.getString("eventid", "0"));
                this.entryId = StringUtils.toInt(bundle2.getString("entryid", "0"));
                this.onRegistrationId = StringUtils.toInt(bundle2.getString("onregid", "0"));
                this.profileId = StringUtils.toInt(bundle2.getString("profileid", "0"));
                this.favorite = StringUtils.toInt(bundle2.getString("favorite")) > 0;
                // Applied last so a pid overrides the separate eventid, onregid and favorite
                // values in the extras.
                applyPendingParams(bundle2.getString("pid"));
            }
        }
        // Routing order: an event id opens a participant screen when an entry or registration id
        // is present, or the results screen otherwise. Without an event id, a page value opens
        // that page type, and a message alone shows an alert.
        int i3 = this.eventId;
        if (i3 > 0) {
            if (this.entryId > 0 || this.onRegistrationId > 0) {
                Intent participantIntent = new Intent(this, ParticipantActivity.class);
                int pendingEntryId = this.entryId;
                int pendingRegistrationId = this.onRegistrationId;
                // The participant is built with empty fields. Only categoryId and teamId carry the
                // pending entry and registration ids, and both are set after the zero defaults
                // above.
                Participant participant = new Participant(0);
                participant.raceId = 0;
                participant.categoryId = 0;
                participant.teamId = 0;
                participant.startNumber = 0;
                participant.event = "";
                participant.firstName = "";
                participant.lastName = "";
                participant.bib = "";
                participant.club = "";
                participant.team = "";
                participant.city = "";
                participant.nation = "";
                participant.nationCode = "";
                participant.fieldA = "";
                participant.fieldB = "";
                participant.category = "";
                participant.info = "";
                participant.timingPoint = "";
                participant.videoFlag = 0;
                participant.mapFlag = 0;
                participant.distanceTitle = "";
                participant.annotations = "";
                participant.image = "";
                participant.notes = "";
                participant.extra = "";
                participant.tags = new ArrayList<>();
                participant.text = "";
                participant.result = new WorkoutSummary();
                participant.secondResult = new WorkoutSummary();
                participant.visible = Boolean.TRUE;
                participant.favorite = Boolean.FALSE;
                participant.subscribed = Boolean.FALSE;
                participant.highlighted = Boolean.FALSE;
                participant.flagU = Boolean.TRUE;
                participant.flagV = Boolean.TRUE;
                participant.flagW = Boolean.TRUE;
                participant.categoryId = pendingEntryId;
                participant.teamId = pendingRegistrationId;
                participantIntent.putExtra("dk.jaldedex.extra_participant_data", participant);
                participantIntent.putExtra("dk.jaldedex.event_id", this.eventId);
                participantIntent.putExtra("dk.jaldedex.extra_add_favorite", this.favorite);
                participantIntent.putExtra("dk.jaldedex.navigation.drawer", true);
                String message3 = this.message;
                // A title is forwarded only together with a message, so a title alone is not
                // passed on.
                if (message3 != null) {
                    participantIntent.putExtra("dk.jaldedex.message", message3);
                    String messageTitle3 = this.title;
                    if (messageTitle3 != null) {
                        participantIntent.putExtra("dk.jaldedex.message_title", messageTitle3);
                    }
                }
                startActivity(participantIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            } else {
                Intent resultIntent = new Intent(this, ResultActivity.class);
                resultIntent.putExtra("dk.jaldedex.navigation.drawer", true);
                resultIntent.putExtra("dk.jaldedex.event_id", this.eventId);
                String pendingMessage = this.message;
                if (pendingMessage != null) {
                    resultIntent.putExtra("dk.jaldedex.message", pendingMessage);
                    String pendingMessageTitle = this.title;
                    if (pendingMessageTitle != null) {
                        resultIntent.putExtra("dk.jaldedex.message_title", pendingMessageTitle);
                    }
                }
                startActivity(resultIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            // Clears the consumed event, entry, message and title after the route has started.
            this.eventId = 0;
            this.entryId = 0;
            this.message = null;
            this.title = null;
        } else {
            String str5 = this.page;
            if (str5 != null) {
                // Builds a row from the page parameters so buildIntent can route it like a feature
                // button. bio is the page type, fallbackCode the URL and company the extra. For
                // example, page=map&extra=X opens MapsActivity with map id X.
                Session row = new Session(0);
                row.key = "";
                row.code = "";
                row.localTitle = "";
                row.room = "";
                row.track = "";
                row.speaker = "";
                row.notes = "";
                row.link = "";
                row.level = "";
                row.language = "";
                row.startTime = "";
                row.startDate = null;
                row.endDate = null;
                row.sortIndex = 0;
                row.capacity = 0;
                row.bio = str5;
                row.title = this.title;
                row.fallbackCode = this.url;
                row.company = this.extra;
                Intent startIntent = buildIntent(row);
                // Unlike a feature-button launch, a deep-linked page opens with the navigation
                // drawer enabled.
                startIntent.putExtra("dk.jaldedex.navigation.drawer", true);
                startIntent.putExtra("android.intent.extra.TITLE", row.getDisplayTitle());
                String pendingMessage2 = this.message;
                if (pendingMessage2 != null) {
                    startIntent.putExtra("dk.jaldedex.message", pendingMessage2);
                    String pendingMessageTitle2 = this.title;
                    if (pendingMessageTitle2 != null) {
                        startIntent.putExtra("dk.jaldedex.message_title", pendingMessageTitle2);
                    }
                }
                startActivity(startIntent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                this.launchingActivity = true;
            } else if (this.message != null) {
                // Shown only when there is no event or page to open. The title falls back to the
                // generic notice string when none was passed.
                showAlertDialog(StringUtils.orDefault(this.title, getString(R.string.generic_txt_notice)), this.message, "pending_message");
                this.message = null;
                this.title = null;
            }
        }
        if (this.appConfig != null) {
            // If the package lookup fails, 999 is assumed as the version code. The alert appears
            // when the installed code is below the config's sortOrder, for example code 40 against
            // sortOrder 42.
            int versionCode = 999;
            try {
                versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException err) {
            }
            if (versionCode < this.appConfig.sortOrder) {
                showAlert(R.string.old_version_alert_title, R.string.old_version_message, "app_old_version");
            }
        }
    }

    /**
     * Always opens banner row 0 and logs it as index 0.
     */
    public void onLeftBannerClick(View v) {
        final Session row = loadScreenData(1).getRow(0);
        BaseActivity.logItemEvent("main_banner", 0, row);
        showPageDialog(row);
    }

    /**
     * onStop cancels the countdown, so it is restarted here when the counter block and config are
     * present.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        if ((this.counterContainer != null) && (this.appConfig != null)) {
            this.refreshTimer = new RaceCountdownTimer(this).start();
        }
    }

    /**
     * Clears App.eventConfig on every resume. The offline alert and the notification permission
     * request run only when not returning from a screen launched here. The permission is asked
     * only while the config is missing or not updated, on API 33 or later, and when it is not yet
     * granted. The one-shot flag is cleared even when no request was needed.
     */
    @Override
    public void onResume() {
        super.onResume();
        App.eventConfig = null;
        if (!this.launchingActivity) {
            if (!isNetworkAvailable()) {
                showAlert(R.string.html_invalid_page_title, R.string.html_invalid_page_message, "app_offline_alert");
            } else if (this.askNotificationPermission) {
                AppConfig appConfig = App.config;
                if (appConfig != null ? !appConfig.updated : true) {
                    // A non-zero check result means the permission is not granted, because granted
                    // is reported as 0.
                    if ((Build.VERSION.SDK_INT >= 33) && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                        boolean shouldShow = shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS");
                        if (shouldShow) {
                            this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                        } else {
                            this.notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS");
                        }
                    }
                    this.askNotificationPermission = false;
                }
            }
        }
        // Reset on every resume, so only the first resume after a launch skips the prompts.
        this.launchingActivity = false;
    }

    /**
     * Always opens banner row 1 and logs it as index 1.
     */
    public void onRightBannerClick(View v) {
        final Session row = loadScreenData(1).getRow(1);
        BaseActivity.logItemEvent("main_banner", 1, row);
        showPageDialog(row);
    }

    /**
     * Cancels the countdown so no timer runs while the screen is stopped. The leaving log is
     * written only when the stop was not caused by navigating to another screen from here.
     */
    @Override
    public final void onStop() {
        super.onStop();
        CountDownTimer countDownTimer = this.refreshTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            this.refreshTimer = null;
        }
        if (!this.launchingActivity) {
            Log.d("DEBUG", "Leaving App");
        }
    }
}
