/*
 * Landing screen that restores the saved user profile and, unless its role is 0 (no profile), runs
 * feed loader 0. It renders one feed item as a banner image plus title, subtitle and caption. The
 * profile is chosen through EventSelectActivity with request code 100. A returned profile is
 * saved, and the drawer icon and analytics properties are updated before the loader is restarted.
 * The banner URL is saved through App.saveDefaultImageUrl so that the next onCreate can show the
 * cached bitmap before the feed arrives. onResume forces the profile prompt while no profile
 * exists. loadScreenData separately parses main_data.xml into a Section.
 */
package dk.jaldedex.common.activities;

import app.util.BitmapFileCache;
import app.util.BitmapMemoryCache;
import app.util.AnalyticsTracker;
import app.util.DimensionUtils;

import loader.LoaderProvider;
import content.Loader;

import app.model.AppConfig;
import app.model.ContentParser;
import app.model.FeedItem;
import app.model.FeedItems;
import app.model.FeedLoader;
import app.model.ImageLoader;
import app.model.Participant;
import app.model.Section;
import app.model.Session;
import app.model.UserProfile;

import app.ui.BaseMainActivity;
import app.ui.EventSelectActivity;

import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Keep;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;
import dk.jaldedex.common.widget.AutoResizeTextView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Landing page activity.
 * Loads its screen data from main_data.xml and shows the header entry of the loaded feed.
 */

public class HomeActivity extends BaseMainActivity
        implements LoaderProvider.LoaderCallbacks {

    /**
     * Built in onCreate with a five-thread executor, which onDestroy shuts down.
     */
    public ImageLoader imageLoader;
    public FeedItem currentEntry;
    public ImageView bannerImage;

    public View imageContainer;
    public View detailsContainer;
    // Set once a profile has been chosen on this screen
    public boolean hasProfile;

    /**
     * Returns a view height in px for text fitted to a width. It measures the text at textSize,
     * scales the size by sizeDp/width, caps it at textSize, adds 10 and converts from dp. Example:
     * textSize 20 and width 400 with sizeDp 300 give a ratio of 0.75, so 15 and then dpToPx(25); a
     * short text of width 100 gives a ratio of 3, so 60 is capped to 20 and the result is
     * dpToPx(30). Empty text measures 0, so the ratio is infinite, the int cast saturates and the
     * cap leaves textSize.
     */
    public static int fitTextSize(AutoResizeTextView tv, float sizeDp, int textSize) {

        Paint tp = new TextPaint();
        tp.setTypeface(tv.getTypeface());
        tp.setTextSize(textSize);
        float currWidth = tp.measureText(tv.getText().toString());

        float rt = sizeDp / currWidth;

        int layoutTextSize = (int) (textSize * rt);

        int minTextSize = Math.min(layoutTextSize, textSize);

        float px = DimensionUtils.dpToPx(minTextSize + 10);

        return (int) px;
    }

    /**
     * A bio of "participant" (any case) opens ParticipantActivity; other types go to the
     * superclass. Any exception, including one from a null bio, is rethrown as a RuntimeException
     * naming the type.
     */
    @Override
    public final Intent buildIntent(final Session session) {
        try {
            if(session.bio.equalsIgnoreCase("participant")) {
                Intent intent = new Intent(this, ParticipantActivity.class);
                // Participant data comes from the activity's own session field, not from the
                // session parameter.
                UserProfile current = this.session;
                // The participant data is created on first use
                if (current.account == null) {
                    current.account = new Participant();
                    current.account.teamId = current.registrationId;
                }
                intent.putExtra("dk.jaldedex.extra_participant_data", current.account);
                intent.putExtra("dk.jaldedex.event_id", this.session.eventId);

                return intent;
            } else {
                return super.buildIntent(session);
            }
        } catch(Exception e) {
            throw new RuntimeException("No Intent found for type: " + session.bio, e);
        }
    }
    
    @Override
    public final String getTrackingTags() {

        boolean hasPlayService = checkPlayServices(false);

        // Yields "google,<role name>" when Play services are present, otherwise the role name
        // alone. loadScreenData uses these tags to filter content.
        final String tags = (hasPlayService ? "google," : "").concat(session.getRoleName());
        return tags;
    }

    @Override
    public final int getDrawerMenuId() {
        return R.layout.activity_home;
    }

    @Override
    public final Loader onCreateLoader(int id) {
        UserProfile current = session;
        FeedLoader loader = new FeedLoader(this, 1);
        loader.context.getPackageManager();
        loader.activity = this;
        // The loader builds its feed from the current profile; the loader id argument is not used.
        loader.input = current;
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, Object result) {

        FeedItems data = (FeedItems) result;
        // A null result leaves the previous banner and texts as they were.
        if(data==null) return;
        
        // Falls back to the last item when no entry is found
        FeedItem entry = new FeedItem();
        // Stops at the first item whose type is "ENTRY" in any case; types [NEWS, ENTRY, NEWS]
        // pick the second item. An empty list keeps the blank new FeedItem.
        for(FeedItem item : data.items){
            entry = item;
            if(entry.type.equalsIgnoreCase("ENTRY")) {
                break;
            }
        }
        currentEntry = entry;

        //Header image
        final String url = entry.imageUrl;
        if (!StringUtils.isEmpty(url)) {
            imageContainer.setVisibility(View.VISIBLE);
            // Caps the decoded banner size at 480 by 720.
            imageLoader.setRequiredSize(480, 720);
            imageLoader.displayImage(url, 0, bannerImage);
            // Persisting the URL lets onCreate show the cached banner on the next launch; the
            // empty string clears it when there is no image.
            App.saveDefaultImageUrl(currentEntry.imageUrl);
        } else {
            imageContainer.setVisibility(View.INVISIBLE);
            App.saveDefaultImageUrl("");
        }

        //Details text
        detailsContainer.setVisibility(View.INVISIBLE);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Available text width in dp, less a 48 dp margin. For example, 1080 px at density 3 gives
        // 360 - 48 = 312.
        float textWidth = metrics.widthPixels / metrics.density - 48;
        // Heights are fitted only when this is false; phones rely on the max text size alone.
        boolean phone = getResources().getBoolean(R.bool.is_phone);

        //Title
        AutoResizeTextView titleTV = (AutoResizeTextView) detailsContainer.findViewById(R.id.title_text);
        // The details container starts hidden and is shown again by any one of the title, subtitle
        // or caption that is non-empty.
        if (!StringUtils.isEmpty(currentEntry.title)) {
            detailsContainer.setVisibility(View.VISIBLE);
            titleTV.setText(currentEntry.title);
            titleTV.setMaxTextSize(DimensionUtils.dpToPx(currentEntry.titleSize));
            if (!phone) titleTV.setHeight(fitTextSize(titleTV, textWidth, currentEntry.titleSize));
            titleTV.setVisibility(View.VISIBLE);
        } else {
            titleTV.setVisibility(View.GONE);
        }

        //Subtitle
        AutoResizeTextView subtitleTV = (AutoResizeTextView) detailsContainer.findViewById(R.id.subtitle_text);
        if (!StringUtils.isEmpty(currentEntry.subtitle)) {
            detailsContainer.setVisibility(View.VISIBLE);
            subtitleTV.setText(currentEntry.subtitle);
            subtitleTV.setMaxTextSize(DimensionUtils.dpToPx(currentEntry.subtitleSize));
            if (!phone) subtitleTV.setHeight(fitTextSize(subtitleTV, textWidth, currentEntry.subtitleSize));
            subtitleTV.setVisibility(View.VISIBLE);
        } else {
            subtitleTV.setVisibility(View.GONE);
        }

        //Caption
        AutoResizeTextView captionTV = (AutoResizeTextView) detailsContainer.findViewById(R.id.caption_text);
        if (!StringUtils.isEmpty(currentEntry.caption)) {
            detailsContainer.setVisibility(View.VISIBLE);
            captionTV.setText(currentEntry.caption);
            captionTV.setMaxTextSize(DimensionUtils.dpToPx(currentEntry.captionSize));
            if (!phone) captionTV.setHeight(fitTextSize(captionTV, textWidth, currentEntry.captionSize));
            captionTV.setVisibility(View.VISIBLE);
        } else {
            captionTV.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {
    }

    /**
     * Picks subgroup index of the first group after filtering the parsed content by app language
     * and tracking tags. On any failure the exception is printed and an empty Section is returned.
     */
    @Override
    public final Section loadScreenData(int index) {

        Section content = new Section();
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser configParser = factory.newSAXParser();
            XMLReader reader = configParser.getXMLReader();
            final ContentParser handler = new ContentParser();
            reader.setContentHandler(handler);
            BufferedInputStream inputStream = AppConfig.openConfigFile(this, "main_data.xml");
            if(inputStream!=null){
                try {
                    reader.parse(new InputSource(inputStream));
                } finally {
                    inputStream.close();
                }
            } else {
                InputStream in = getResources().openRawResource(R.raw.main_data);
                try {
                    reader.parse(new InputSource(in));
                } finally {
                    in.close();
                }
            }
            // ContentParser.contentSection is static and is filled by the parse above, so it must run
            // after reader.parse.
            content = ContentParser.contentSection.filterCategories(getString(R.string.app_language), getTrackingTags()).getFirstGroup().getSubgroup(index);
        } catch (Exception e) {
            System.out.println(e);
        }

        return content;
    }
    
    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // 100: profile change request
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {

                // Without a profile extra, the current session is kept but the refresh below still
                // runs.
                final UserProfile profile = data.getParcelableExtra("dk.jaldedex.profile");
                if (profile != null) {
                    session = profile;
                    UserProfile.saveProfile(session);
                }

                this.profile = session;
                if (hasRightDrawer) {
                    // Role 2 gets the participant icon; every other role gets the spectator icon.
                    if (session.role == 2)
                        rightDrawerButton.setImageResource(R.drawable.ic_profile_participant);
                    else
                        rightDrawerButton.setImageResource(R.drawable.ic_profile_spectator);

                    drawerAdapter2.reload(group, App.getEventConfig(),session);
                }

                AnalyticsTracker.setUserProperty(session.getRoleName(), "profile_type");
                // Only role 2 records its event, e.g. eventId 7 gives "event_7"; other roles
                // record "n_a".
                AnalyticsTracker.setUserProperty(session.role == 2 ? String.format("event_%d", session.eventId) : "n_a", "profile_event");

                buildFeatureButtons();

                if(drawerLayout.isDrawerOpen(Gravity.END))
                    drawerLayout.closeDrawer(Gravity.END, true);

                // Clears the saved banner and hides both containers so the previous profile's
                // content is not shown until the restarted loader delivers new data.
                App.saveDefaultImageUrl("");
                imageContainer.setVisibility(View.INVISIBLE);
                detailsContainer.setVisibility(View.INVISIBLE);

                // Restarted rather than initialised so that the loader runs again with the new
                // session.
                LoaderProvider.getInstance(this).restartLoader(0, null, this);

                hasProfile = true;
            }
            // Runs for every result code, including a cancel. If there is still no profile, the
            // home screen is left.
            if (session.role == 0)
                onBackPressed();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Keep
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        imageContainer = findViewById(R.id.image_container);
        detailsContainer = findViewById(R.id.details_container);

        bannerImage = (ImageView) findViewById(R.id.banner_image);

        ImageLoader loader = new ImageLoader();
        loader.memoryCache = new BitmapMemoryCache();
        loader.imageViews = Collections.synchronizedMap(new WeakHashMap<>());
        loader.scaleEnabled = false;
        loader.placeholderRes = R.drawable.home_banner_placeholder;
        loader.fileCache = new BitmapFileCache(App.instance, App.getAppCacheDir());
        // Shut down in onDestroy.
        loader.executor = Executors.newFixedThreadPool(5);
        imageLoader = loader;

        SharedPreferences preferences = App.getPrefs();
        String defaultImageUrl = preferences.getString("dk.jaldedex.default_image_url", "");
        // The banner is shown straight away only when a bitmap for the saved URL is in the cache.
        Bitmap defaultImage = imageLoader.loadCachedBitmap(defaultImageUrl);
        if (defaultImage != null) {
            bannerImage.setImageBitmap(defaultImage);
            imageContainer.setVisibility(View.VISIBLE);
        }

        // Role 0 means no profile exists, so the feed is not loaded and onResume will prompt for
        // one.
        session = UserProfile.restoreProfile(App.getSelectedEventId());

        if (session.role != 0) {
            LoaderProvider.getInstance(this).initLoader(0, null, this);

            AnalyticsTracker.setUserProperty(session.getRoleName(), "profile_type");
            AnalyticsTracker.setUserProperty(session.role == 2 ? String.format("event_%d", session.eventId) : "n_a", "profile_event");
        } else hasProfile = false;
    }
    
    public void onProfileButtonClick(final View view) {

        Intent i = new Intent(this, EventSelectActivity.class);
        // A pending entry id is forwarded once and then reset, so later clicks do not resend it.
        if (entryId > 0) {
            i.putExtra("dk.jaldedex.entry_id", entryId);
            entryId = 0;
        }
        startActivityForResult(i, 100);
        overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        AnalyticsTracker.logSelectItem("profile_menu_change_profile", "profile_change_menu_profile", "Change Profile");
        // Makes onRestart skip re-initialising the loader when returning from the picker, because
        // onActivityResult restarts the loader itself.
        launchingActivity = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.executor.shutdown();
        }
    }

    @Override
    public final void onRestart() {
        super.onRestart();

        if (!launchingActivity && session.role != 0)
            LoaderProvider.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // A pending profile id or a missing profile opens profile selection at every resume.
        if (profileId > 0 || session.role == 0) {
            onProfileButtonClick(null);
        }
    }
}
