/*
 * Shows social-network groups in swipeable tabs, with each page a SocialFragment over one shared
 * article list, photoStream. Group data comes either from a URL in the "social_data_url" extra,
 * loaded through dataCallbacks, or from a parsed XML config file with a bundled default. Either
 * way, setupTabs then builds the pager and starts one stream loader per source type, using the
 * type as the loader id. SocialStreamCallbacks merges each stream into photoStream and calls
 * pagerAdapter.notifyDataSetChanged, which pushes the list into live fragments through
 * getItemPosition. PhotosetInfoTask enriches Flickr photosets, and its results refresh the pager
 * in batches.
 */
package dk.jaldedex.common.activities;

import app.util.StringUtils;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.LinearLayout;

import androidx.fragment.app.D_2;
import androidx.fragment.app.z_2;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.model.AppConfig;
import app.model.Article;
import app.model.Category;
import app.model.ContentParser;
import app.model.FeedLoader;
import app.model.Group;
import app.model.ResultSet;
import app.model.RowList;
import app.model.Section;
import app.model.Session;
import app.ui.BaseActivity;
import app.ui.BaseActivity2;
import app.ui.SocialFragment;
import app.util.ConfigStore;

import dk.jaldedex.common.R;

import app.util.DimensionUtils;
import loading.LoaderProvider;
import loader.Loader;

/**
 * Displays multiple {@link SocialFragment} in tabs.
 * <p>Results are loaded asynchronously using {@link #streamCallbacks}. Once they have arrived a
 * {@link PhotosetInfoTask} is executed to fetch additional photoset details.</p>
 */
public class SocialActivity extends BaseActivity2 {

    /**
     * URL from the intent; when it is empty, the groups come from local XML instead.
     */
    public String streamUrl;
    /**
     * Social category whose groups become the tabs; it is an empty Category when loading fails or
     * before remote data arrives.
     */
    public Category socialData;
    /**
     * Articles from every source, newest first; SocialStreamCallbacks replaces it as a whole, and
     * every page shares it.
     */
    public RowList photoStream;
    /**
     * Number of PhotosetInfoTasks finished since the last Flickr reload, used to batch pager
     * refreshes.
     */
    public int loadedCount = 0;
    /**
     * Source type of the first group (0 to 4, or 6 for mix); it decides which finished load may
     * dismiss the progress indicator.
     */
    public int currentSourceType = 0;

    public ViewPager viewPager;
    public SocialPagerAdapter pagerAdapter;

    /**
     * Must run only once socialData is set, since the adapter and the loaders read its groups.
     * Builds the pager and the tab strip, records the first group's type, and starts a stream
     * loader for each group that is not mix.
     */
    public final void setupTabs() {
        // Create an adapter that knows which fragment should be shown on each page
        pagerAdapter = new SocialPagerAdapter(D());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				BaseActivity.logNamedEvent("social_group", position, ((String) pagerAdapter.getPageTitle(position)).toString());
			}

            @Override
            public void onPageScrollStateChanged(int state) { }

            @Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
		});

        // Compose the social buttons
        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.social_tabs);
        tabStrip.setAllCaps(getResources().getBoolean(R.bool.bix_tab_caps_mode));
        tabStrip.setViewPager(viewPager);
        tabStrip.setTextSize(DimensionUtils.dpToPx(15));
        tabStrip.setDividerColorResource(R.color.tab_strip_divider);
        tabStrip.setUnderlineColorResource(R.color.tab_strip_underline);
        tabStrip.setUnderlineHeight(1);
        tabStrip.setIndicatorColorResource(R.color.tab_strip_indicator);

        if (socialData.groups.size() > 0) {
        	Group firstGroup = socialData.getFirstGroup();
            // Each group's source is read from the bio of row 0 in its first subgroup.
            currentSourceType = sourceTypeOf(firstGroup.getSubgroup(0).getRow(0).bio);
        }

        for (int i = 0; i < socialData.groups.size(); i++) {
        	Group group = socialData.groups.get(i);
        	Section section = group.getSubgroup(0);
            Session session = section.getRow(0);

            int sourceType = sourceTypeOf(session.bio);
            // Mix groups (type 6) start no loader. For the others the loader id is the source
            // type, which streamCallbacks maps back to a group with findGroupByType.
            if (sourceType != 6) {
                LoaderProvider.get(this).init(sourceType, null, streamCallbacks);
            }
        }

        // Hide tab bar if it is not needed due to a single group
        if (socialData.groups.size() < 2) {
            // Zero-size layout params hide the strip. Clearing logInitialContent makes onResume
            // skip its first-tab logging.
            tabStrip.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            logInitialContent = false;
        }
    }

    /**
     * Reverse of sourceTypeOf: turns a loader id into a source name and returns subgroup 0 of the
     * first group whose row 0 bio matches it, ignoring case, or null if none does. Any id other
     * than 0 to 4 maps to "mix".
     */
    public final Section findGroupByType(int type) {
        String typeName;

        switch (type) {
            default:
            case 6:
                typeName = "mix";
                break;
            case 0:
                typeName = "facebook";
                break;
            case 4:
                typeName = "flickr";
                break;
            case 1:
                typeName = "twitter";
                break;
            case 2:
                typeName = "instagram";
                break;
            case 3:
                typeName = "youtube";
                break;
        }
        
        for (int i = 0; i < socialData.groups.size(); i++) {
        	Group group = socialData.groups.get(i);
        	Section section = group.getSubgroup(0);

            Session session = section.getRow(0);
            if (session.bio.toLowerCase().equals(typeName)) {
                return section;
            }
        }

        return null;
    }

    /**
     * Maps a source name, ignoring case, to its type: facebook 0, twitter 1, instagram 2, youtube
     * 3, flickr 4, anything else 6. Example: "Flickr" gives 4. No name maps to 5.
     */
    public static int sourceTypeOf(String type) {
        int result;

        if (type.toLowerCase().equals("facebook")) {
            result = 0;
        } else {
            if (type.toLowerCase().equals("twitter")) {
                result = 1;
            } else {
                if (type.toLowerCase().equals("instagram")) {
                    result = 2;
                } else {
                    if (type.toLowerCase().equals("youtube")) {
                        result = 3;
                    } else {
                        if (type.toLowerCase().equals("flickr")) {
                            result = 4;
                        } else result = 6;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Handles loader callbacks, saving the stream and updating the UI when completed.
     */
    public final SocialStreamCallbacks streamCallbacks = new SocialStreamCallbacks(this);

    /**
     * Handles loader callbacks, saving the social data and updating the UI when completed.
     */
    public final LoaderProvider.LoaderCallbacks dataCallbacks = new LoaderProvider.LoaderCallbacks() {
        @Override
        public final Loader onCreateLoader(int id) {
            SocialActivity activity = SocialActivity.this;
            // Shows progress before the feed at streamUrl is loaded.
            activity.showProgress(activity.getString(R.string.loading_content));
            return new FeedLoader(activity, activity.streamUrl);
        }

        @Override
        public final void onLoadFinished(Loader loader, Object result) {
            ResultSet feed = (ResultSet) result;
            SocialActivity activity = SocialActivity.this;
            // A null feed leaves socialData as the empty Category from onCreate, so no tabs are
            // built; progress is dismissed either way.
            if (feed != null) {
                activity.socialData = feed.findCategory(activity.getString(R.string.social_network));
                activity.setupTabs();
            }
            activity.dismissProgress(250);
        }

        @Override
        public final void onLoaderReset(Loader loader) {
            dismissProgress(250);
        }
    };

    /**
     * Called when back is triggered.
     */
    @Override
    public final void onBackPressed() {
        getLoaderManager().destroyLoader(0);
        super.onBackPressed();
    }

    /**
     * Called when the activity is created.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupToolbarLayout(R.layout.home_social);
        setTitleIfEmpty(R.string.home_default_title_social);
        streamUrl = getIntent().getStringExtra("social_data_url");
        // Created before any load so that the callbacks and page creation always find a list.
        photoStream = new RowList(6);
        if (StringUtils.isEmpty(streamUrl)) {
            try {
                // Without a URL, the group data is parsed locally with ContentParser.
                XMLReader xmlReader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                ContentParser contentParser = new ContentParser();
                xmlReader.setContentHandler(contentParser);

                String fileName = "social_data.xml";
                // An extra keyed "social_data.xml" can name another config file; "photo_data.xml"
                // also switches the title to photos.
                String fileNameExtra = getIntent().getStringExtra(fileName);
                if (fileNameExtra != null) {
                    if (fileNameExtra.equals("photo_data.xml")) setTitle(R.string.home_default_title_photos);
                    fileName = fileNameExtra;
                }

                // The config file takes precedence; when AppConfig.openConfigFile returns null,
                // the bundled default for the chosen name is parsed instead.
                BufferedInputStream is = AppConfig.openConfigFile(this, fileName);
                InputStream raw = null;
                try {
                if (is != null) {
                    xmlReader.parse(new InputSource(is));
                } else {
                    if (fileName.equals("photo_data.xml")) {
                        raw = getResources().openRawResource(R.raw.default_photo_data);
                        xmlReader.parse(new InputSource(raw));
                    } else {
                        raw = getResources().openRawResource(R.raw.default_social_data);
                        xmlReader.parse(new InputSource(raw));
                    }
                }
                } finally {
                    if (is != null) is.close();
                    if (raw != null) raw.close();
                }
                // Reads the parse result from the static ContentParser.contentSection, so it must
                // follow the parse.
                socialData = ContentParser.contentSection.findCategory(getString(R.string.social_network));
            } catch (Exception e) {
            	// Any parse or IO failure leaves an empty Category, so setupTabs builds a pager
            	// with no pages.
            	socialData = new Category();
            	System.out.println(e);
            }
            setupTabs();
        } else {
            // Placeholder until dataCallbacks delivers the feed and calls setupTabs; loader id 999
            // keeps this load apart from the stream ids.
            socialData = new Category();
            LoaderProvider.get(this).init(999, null, dataCallbacks);
        }

        if (!isNetworkAvailable()) {
            // The alert shows only on a fresh start, not when the activity is recreated with saved
            // state.
            if (savedInstanceState == null) {
                showAlert(R.string.bix_social_alert_title, R.string.social_no_network_message, "app_no_network_alert_title");
            }
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.social, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Logs the first visible tab once. The pagerAdapter check covers the remote path, where
        // the tabs may not exist yet at the first resume.
        if ((pagerAdapter != null) && logInitialContent) {
            BaseActivity.logNamedEvent("social_group", viewPager.getCurrentItem(), ((String) pagerAdapter.getPageTitle(viewPager.getCurrentItem())).toString());
            logInitialContent = false;
        }
    }

    /**
     * Adapter for the tabs.
     */
    public final class SocialPagerAdapter extends D_2 {

        public SocialPagerAdapter(z_2 fm) {
			super(fm, 0);
		}

		@Override
        public final androidx.fragment.app.k_2 a(int position) {
            // Make a social fragment and pass it some data
        	Group group = socialData.groups.get(position);
            androidx.fragment.app.k_2 fragment = new SocialFragment();
            Bundle args = new Bundle();
            // Each page gets its group and the photoStream held at creation time; later updates
            // arrive through getItemPosition.
            args.putParcelable("social_group", group);
            args.putParcelable("social_stream", photoStream);
            fragment.Y(args);
            Log.d("DEBUG", "Created SocialFragment (" + group.label + ")");
            return fragment;
        }

        @Override
        public final int getCount() {
            // The page count follows socialData.groups.
            return socialData.groups.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return socialData.groups.get(position).label;
        }

        @Override
        public final int getItemPosition(Object object) {
            // Push the current stream into fragments that are already added
            SocialFragment s = (SocialFragment) object;
            RowList updateList = photoStream;
            // Only fragments for which s.x() returns true get the new list.
            if (s.x()) {
                s.stream = updateList;
                s.adapter.reload(updateList);
                if (s.swipeRefreshLayout != null) s.swipeRefreshLayout.setRefreshing(false);
            }
            // -1 is ViewPager's POSITION_UNCHANGED, so notifyDataSetChanged keeps existing
            // fragments and only refreshes their lists here instead of recreating them.
            return -1;
        }
    }

    /**
     * Fetches additional details of a Flickr photoset and stores them on its article.
     */
    public final class PhotosetInfoTask extends AsyncTask<Void, Void, Void> {

        /**
         * Session whose fallbackCode holds the request template and whose speaker holds the
         * response charset.
         */
        public final Session config;
        /**
         * Article being enriched; the same object sits in photoStream, so its changes appear on
         * the next pager refresh.
         */
        public Article photoset;

        public PhotosetInfoTask(Article photoset, Session config) {
            this.config = config;
            this.photoset = photoset;
        }

        @Override
        public final Void doInBackground(Void... params) {
            Article article = photoset;

            // Get photoset info
            try {
                // Fills the session's template: "FLK" becomes the ConfigStore value for "BL_FLK",
                // and "PID" becomes the article id without its prefix.
                String requestUrl = config.fallbackCode.replace("FLK", ConfigStore.getValue("BL_FLK"));
                requestUrl = requestUrl.replace("PID", article.getIdWithoutPrefix());
                URL url = new URL(requestUrl);

                // If the download fails, the empty text makes the JSONObject constructor throw,
                // and the catch below logs it.
                String jsonString = downloadText(url);
                JSONObject json = new JSONObject(jsonString);
                JSONObject photoSetObj = json.getJSONObject("photoset");
                if (photoSetObj != null) {
                    article.setTitle(photoSetObj.getString("username"));
                    // primary and secret joined with "_" form the image file name used in the URL
                    // below.
                    article.author = photoSetObj.getString("primary")
                            + "_" + photoSetObj.getString("secret");
                    article.setImageUrl("https://farm" + photoSetObj.getString("farm") + ".staticflickr.com/"
                            + photoSetObj.getString("server") + "/"
                            + article.author + ".jpg");
                    article.headline = "https://www.flickr.com/photos/" + article.title.toLowerCase()
                                                        + "/sets/" + article.getIdWithoutPrefix();
                    article.comments = photoSetObj.getInt("count_photos");
                    article.likes = photoSetObj.getInt("count_views");
                    // date_create is in seconds and Date expects milliseconds, so 1500000000
                    // becomes 1500000000000.
                    long millis = photoSetObj.getLong("date_create") * 1000;
                    article.publishedAt = new Date(millis);
                }
            } catch (Exception e) {
                // Any failure leaves the article with whatever fields were set before it.
                Log.d("DEBUG", "Error loading FLickr stream");
                e.printStackTrace();
            }
            photoset = article;

            return null;
        }

        @Override
        public final void onPostExecute(Void result) {
            // onPostExecute runs on the UI thread, so loadedCount and the pager are touched only
            // there.
            super.onPostExecute(result);
            // Only refresh every once in a while
            loadedCount++;
            // Refreshes after every sixth finished task and once the count reaches photoStream's
            // size. Example with 14 articles in photoStream: refreshes after tasks 6, 12 and 14.
            // Progress is dismissed here only while the first tab is Flickr.
            if ((loadedCount >= photoStream.items.size()) || (loadedCount % 6 == 0)) {
                pagerAdapter.notifyDataSetChanged();
                if (currentSourceType == 4) dismissProgress(250);
            }
        }

        /**
         * Returns the body of a GET to url as text, or "" on any failure or on a response other
         * than 200.
         */
        public final String downloadText(URL url) {
            String text;
            try {
                InputStream is = null;
                HttpURLConnection conn = null;
                try {
                    HttpURLConnection c = conn = (HttpURLConnection) url.openConnection();
                    // Connecting and reading each time out after 10000 ms.
                    c.setReadTimeout(10000);
                    c.setConnectTimeout(10000);
                    c.setRequestMethod("GET");
                    c.setDoInput(true);
                    c.setUseCaches(true);
                    c.connect();
                    int responseCode = c.getResponseCode();
                    if (responseCode == 200) {
                        is = conn.getInputStream();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                if (is != null) {
                    // Convert input stream to string

                    String charset = (config.speaker.length() > 0) ? config.speaker : "iso-8859-1";
                    // The charset comes from config.speaker, with iso-8859-1 used when it is
                    // empty.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, charset), 8);
                    StringBuilder sb = new StringBuilder();

                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        // Every line, including the last, is followed by "\n".
                        sb.append(line + "\n");
                    }
                    is.close();
                    text = sb.toString();
                } else {
                    text = "";
                }
                } finally {
                    if (is != null) is.close();
                    if (conn != null) conn.disconnect();
                }
            } catch (Exception e) {
                text = "";
                Log.e("FlickrPhotosetInfoLoader", "Error converting result " + e.toString());
            }

            return text;
        }
    }
}
