/*
 * Drives the drawer's content screens under Robolectric through AppDriver. Every test starts from
 * a fresh process, opens a screen by its drawer title and checks the texts shown. It then taps
 * rows, tabs or buttons and inspects the Intent that was started, or opens it to check the
 * resulting screen. Three destinations recur: an in-app page carries its URL or built HTML in an
 * extra, a browser link carries the URL as intent data, and a separate web page screen handles
 * video pages. The helpers at the end find rows, pages and lists in the shown view tree.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.model.Article;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.PhotoSetBrowserActivity;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.data.App;
import host.AppDriver;

import static host.AppDriver.root;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The content screens the drawer opens: info, programme, calendar, posts, news, social, photos and video. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContentJobsTest {

    /**
     * Base URL that every expected page address is built from, for example WEB + "bib.html".
     */
    private static final String WEB = "http://127.0.0.1:8737/web/";

    @Before
    public void freshProcess() throws Exception {
        // Runs before every test so settings, files and activities left by one test do not reach
        // the next.
        AppDriver.newProcess();
    }

    @Test
    public void infoRowsOpenAPageInTheAppAVideoPageOrTheBrowser() throws Exception {
        // fromDrawer opens the screen by the title of its drawer row.
        Activity info = AppDriver.fromDrawer("Race info");
        assertTrue(shows(info, "Runners", "Spectators", "Before the race", "Bib pick-up", "Race day", "Organiser website",
            "Best places to cheer"));

        // An in-app page opens WebViewActivity with the address in the url_string extra rather
        // than in the intent data.
        Intent page = tap(info, "Bib pick-up");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WEB + "bib.html", page.getStringExtra("dk.jaldedex.url_string"));
        // Opening that intent checks that the web view really loads the passed address.
        Activity web = AppDriver.open(page);
        assertEquals(WEB + "bib.html", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // This row goes to the browser, so the address is the intent data.
        assertEquals(WEB + "index.html", tap(info, "Organiser website").getDataString());
        // Video rows use WebPageActivity, a different screen whose web view has the id webView
        // rather than webview.
        Activity video = AppDriver.open(tap(info, "Finish line video"));
        assertEquals(WebPageActivity.class, video.getClass());
        assertEquals(WEB + "video.html", shadowOf((WebView) video.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void scheduleAndTrainingRowsOpenTheirPage() throws Exception {
        Activity program = AppDriver.fromDrawer("Programme");
        assertTrue(shows(program, "Saturday", "Sunday", "Expo", "Race expo opens", "Pasta party", "Night Run start"));
        Intent page = tap(program, "Pasta party");
        // Pasta party opens the index page in the app.
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WEB + "index.html", page.getStringExtra("dk.jaldedex.url_string"));

        Activity training = AppDriver.fromDrawer("Training");
        // The training header comes from a string resource; the rows come from the content.
        assertTrue(shows(training, training.getString(R.string.title_section_workout), "Week 1", "Week 2", "Easy run 6 km",
            "Long run 12 km"));
    }

    @Test
    public void calendarRowShowsItsDetailsAndInfoPage() throws Exception {
        Activity calendar = AppDriver.fromDrawer("Calendar");
        // The list shows the month abbreviation and day number next to each item's title.
        assertTrue(shows(calendar, "SEP", "13", "Race expo opens", "14", "Award ceremony"));
        Activity detail = AppDriver.open(tap(calendar, "Race expo opens"));
        assertTrue(shows(detail, "SEP", "13", "Race expo opens", "Location: Harbour Hall", "Contact: expo@example.org",
            "Bib pick-up and exhibitors"));
        // The info button starts its page directly, so the shadow's next started intent is read
        // rather than calling tap.
        detail.findViewById(R.id.btnInfo).performClick();
        Intent page = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WEB + "bib.html", page.getStringExtra("dk.jaldedex.url_string"));
    }

    @Test
    public void postsOpenInTheAppOrTheBrowser() throws Exception {
        Activity posts = AppDriver.fromDrawer("Posts");
        assertTrue(shows(posts, "Course changes for 2030", "A new loop through the park", "Volunteers wanted"));
        Intent page = tap(posts, "Course changes for 2030");
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(WEB + "post1.html", page.getStringExtra("dk.jaldedex.url_string"));
        // Volunteers wanted opens in the browser, so its address is the intent data.
        assertEquals(WEB + "volunteer.html", tap(posts, "Volunteers wanted").getDataString());
    }

    @Test
    public void newsArticleOpensAsABuiltPageAndABlogPostAsItsLink() throws Exception {
        Activity news = AppDriver.fromDrawer("News");
        assertTrue(shows(news, "News", "Blog", "Night Run 2030 entries open", "Marathon results are final"));
        Intent article = tap(news, "Night Run 2030 entries open");
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        // A news article has no page of its own; its HTML is built and passed in the html_string
        // extra.
        String html = article.getStringExtra("dk.jaldedex.html_string");
        // The built page must contain a heading, an author line prefix, the body text and a CSS
        // rule capping image width. The HTML doubles as the failure message.
        assertTrue(html, html.contains("<h1>Night Run 2030 entries open</h1><h6>Race office, ")
            && html.contains("Early entries get a head torch") && html.contains("img{max-width:100%}"));

        ((ViewPager) news.findViewById(R.id.pager)).setCurrentItem(1);
        // The settle lets the Blog tab's list lay out before its row is tapped.
        AppDriver.settle();
        Intent post = tap(news, "Ten tips for your first night run");
        // A blog post opens in the app by its link.
        assertEquals(WEB + "blog1.html", post.getStringExtra("dk.jaldedex.url_string"));
    }

    @Test
    public void socialFeedMergesTheNetworksByDateAndOpensAPost() throws Exception {
        Activity social = AppDriver.fromDrawer("Social");
        // the first tab (type mix) shows every network by date, the Facebook tab only its posts
        assertEquals(Arrays.asList("Entries for the Night Run 2030 are open!", "The race in five minutes.",
            "Thank you to all 2026 runners and volunteers.", "Finish line smiles #citymarathon",
            "Buy cheap spam shoes"), bodies(lists(social).get(0)));
        // The second list is the Facebook tab; its two posts keep the same date order as in the
        // mixed list.
        assertEquals(Arrays.asList("Entries for the Night Run 2030 are open!",
            "Thank you to all 2026 runners and volunteers."), bodies(lists(social).get(1)));
        // No row shows a zero photo count.
        assertFalse(shows(social, "0 photos"));
        // Tapping a post opens its network link in the browser.
        assertEquals("https://www.facebook.com/citymarathon/posts/1",
            tap(social, "Entries for the Night Run 2030 are open!").getDataString());
    }

    @Test
    public void photoSetOpensItsGridAndThePhotoBrowser() throws Exception {
        Activity photos = AppDriver.fromDrawer("Photos");
        // A set row shows its section, title, photo count and view count.
        assertTrue(shows(photos, "Start", "The start at Harbour Square", "2 photos", "42 views"));
        Intent set = tap(photos, "The start at Harbour Square");
        // Tapping a set opens the grid screen for that set.
        assertEquals(PhotoSetListActivity.class.getName(), set.getComponent().getClassName());
        Activity grid = AppDriver.open(set);
        GridView cells = grid.findViewById(R.id.photo_grid);
        assertEquals(2, cells.getCount());
        // Grid items are Article objects, and the second cell's caption is read from it.
        assertEquals("Start wave 2", ((Article) cells.getItemAtPosition(1)).caption);
        // The click at position 1 must make the browser open on the second photo, as checked
        // below.
        cells.performItemClick(cells.getChildAt(1), 1, 1);
        Activity browser = AppDriver.open(shadowOf(grid).getNextStartedActivity());
        ViewPager pages = browser.findViewById(R.id.pager);
        assertEquals(PhotoSetBrowserActivity.class, browser.getClass());
        assertEquals(2, pages.getAdapter().getCount());
        // The browser pages cover both photos and start at the tapped index.
        assertEquals(1, pages.getCurrentItem());
    }

    /** A set's own photo shows in the photo browser, and its share sends that image. */
    @Test
    public void thePhotoBrowserShowsAndSharesTheSetsPhoto() throws Exception {
        Activity photos = AppDriver.fromDrawer("Photos");
        // The first shown list is scrolled to the second set so its row is found among the
        // laid-out rows.
        lists(photos).get(0).setSelection(1); // scrolled to the second set
        AppDriver.settle();
        Activity grid = AppDriver.open(tap(photos, "The finish line"));
        GridView cells = grid.findViewById(R.id.photo_grid);
        assertEquals("Over the finish line", ((Article) cells.getItemAtPosition(0)).caption);
        cells.performItemClick(cells.getChildAt(0), 0, 0);
        Activity browser = AppDriver.open(shadowOf(grid).getNextStartedActivity());
        ImageView photo = ((ViewPager) browser.findViewById(R.id.pager)).getChildAt(0).findViewById(R.id.photo);
        // Polls for at most 300 * 50 ms = 15 s. Each pass idles the main looper so a finished
        // download can post its bitmap.
        for (int i = 0; i < 300 && photo.getDrawable() == null; i++) {
            Thread.sleep(50); // the image loader downloads on its own threads
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A width of 64 shows the downloaded photo is displayed.
        assertEquals(64, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth()); // the stand-in's photo, not the placeholder

        shadowOf(browser).clickMenuItem(R.id.action_share);
        // The share action starts a chooser; the send intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a content URI rather than a file path.
        assertEquals("content", image.getScheme()); // the app's file provider serves it to the other app
        // Reading one byte shows the content URI resolves to readable data through the app's
        // resolver.
        try (InputStream in = browser.getContentResolver().openInputStream(image)) {
            assertTrue(in.read() >= 0);
        }
    }

    /** A downloaded news or calendar file that fails to parse opens its page without tabs. */
    @Test
    public void aNewsOrCalendarFileThatFailsToParseOpensAnEmptyPage() throws Exception {
        Activity news = AppDriver.fromDrawer("News");
        Activity calendar = AppDriver.fromDrawer("Calendar");
        // Both stored files are overwritten with the truncated text "<Content><Section", which
        // cannot parse.
        for (String name : Arrays.asList("news_data.xml", "program_data.xml")) {
            try (OutputStream out = news.openFileOutput(name, Context.MODE_PRIVATE)) {
                out.write("<Content><Section".getBytes());
            }
        }
        // Reopening each screen with its own start intent makes it read the broken file. Both the
        // news pager and the calendar's tabbed content then have zero pages.
        assertEquals(0, ((ViewPager) AppDriver.open(news.getIntent()).findViewById(R.id.pager)).getAdapter().getCount());
        assertEquals(0, ((ViewPager) AppDriver.open(calendar.getIntent()).findViewById(R.id.tabbed_content)).getAdapter().getCount());
    }

    @Test
    public void videoPagesPlayInThePlayerAWebPageOrTheBrowserAndALiveStreamOnlyInItsWindow() throws Exception {
        Activity video = AppDriver.fromDrawer("Video");
        assertTrue(shows(video, "Live", "Highlights", "Finish line", "Live from the finish"));

        // Page 0 plays its file in the player screen, and the video view must hold the mp4
        // address.
        play(video, 0);
        Activity player = AppDriver.open(shadowOf(video).getNextStartedActivity());
        assertEquals("http://127.0.0.1:8737/video/finish.mp4",
            shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

        // A live stream before its window plays nothing
        play(video, 1);
        // Nothing is started for the live stream; only the no-signal dialog appears.
        assertNull(shadowOf(video).getNextStartedActivity());
        assertNotNull(AppDriver.dialog(video.getString(R.string.video_no_signal_message)));

        // Page 2 opens its page in WebPageActivity, with the address as an extra.
        play(video, 2);
        Intent web = shadowOf(video).getNextStartedActivity();
        assertEquals(WebPageActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(WEB + "video.html", web.getStringExtra("dk.jaldedex.url_string"));

        play(video, 3);
        // Page 3 opens the same address in the browser, so it is the intent data.
        assertEquals(WEB + "video.html", shadowOf(video).getNextStartedActivity().getDataString());
    }

    // ---- rules these screens rest on ----

    @Test
    public void eventInfoFollowsTheSelectedEventWhileRaceInfoDoesNot() throws Exception {
        // The id is stored first so the event info screen reads it when it opens.
        App.saveSelectedEventId(102); // the Night Run, as the event selector saves it
        Activity eventInfo = AppDriver.fromDrawer("Event info");
        // Event info shows the selected event's rows and none of the race info rows.
        assertTrue(shows(eventInfo, "Night Run", "Head torches"));
        assertFalse(shows(eventInfo, "Bib pick-up"));
        Activity raceInfo = AppDriver.fromDrawer("Race info");
        // Race info keeps its own content whatever event is selected.
        assertTrue(shows(raceInfo, "Bib pick-up"));
        assertFalse(shows(raceInfo, "Head torches"));
    }

    /** Taps the list row showing the text and returns what the screen started. */
    private static Intent tap(Activity activity, String text) throws Exception {
        // Searches the whole view tree for the row text. Returns the next intent the activity
        // started, or null if the tap started nothing.
        AppDriver.tapRow(root(activity), text);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Swipes to the page and taps the video picture; the screen plays the page shown. */
    private static void play(Activity video, int page) throws Exception {
        ((ViewPager) video.findViewById(R.id.tabbed_content)).setCurrentItem(page);
        // The settle after changing page lets the page's views attach before the click.
        AppDriver.settle();
        // The click goes to the view with id language_icon on the current page.
        video.findViewById(R.id.language_icon).performClick();
        AppDriver.settle();
    }

    private static boolean shows(Activity activity, String... texts) {
        // True only if every text appears somewhere on screen; order and position are ignored.
        return AppDriver.texts(root(activity)).containsAll(Arrays.asList(texts));
    }

    /** The lists shown on the screen (the pager's pages in order). */
    private static List<AdapterView<?>> lists(Activity activity) {
        // Lists appear in view tree order, so index 0 is the first visible page's list.
        List<AdapterView<?>> found = new ArrayList<>();
        collect(root(activity), found);
        return found;
    }

    private static void collect(View view, List<AdapterView<?>> found) {
        // Only visible AdapterViews are collected, which skips pager pages that are off screen. A
        // found list's children are not searched further.
        if (view instanceof AdapterView && view.isShown()) {
            found.add((AdapterView<?>) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private static List<String> bodies(AdapterView<?> list) {
        List<String> bodies = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Every item in the list must be an Article, or the cast fails.
            bodies.add(((Article) list.getItemAtPosition(i)).body);
        }
        return bodies;
    }
}
