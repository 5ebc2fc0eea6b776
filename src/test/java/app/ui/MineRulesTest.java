/*
 * Robolectric tests of the rules beneath the runner's screens. They cover parsing of workout times
 * and of registration report XML, the offer filtering in RegistrationBundle, the states of the
 * event detail's register button, link routing in the two web page screens, the photo booth's
 * checks and the handling of push payloads. Most tests build model objects directly through
 * onSale, update and days; screens are reached through AppDriver. The event detail reads its event
 * from the static App.eventConfig, which register() sets first. Sale windows are measured from the
 * current time, so open and closed windows hold whenever the tests run.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.model.Event2;
import app.model.EventTime;
import app.model.OnRegRecordsHandler;
import app.model.RegistrationBundle;
import com.canhub.cropper.CropImageActivity;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.ImageShareActivity;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.data.App;
import dk.jaldedex.common.services.FIRMessagingService;
import host.AppDriver;

import static host.AppDriver.dialog;
import static host.AppDriver.root;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the runner's pages, the event detail, the photo booth, web pages and push messages rest on. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MineRulesTest {

    /**
     * Runs before each test so every test starts through AppDriver.newProcess, since several tests
     * set static fields such as App.eventConfig and App.getConfig().
     */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    /** Workout dates are read as "dd/MM/yy HH:mm"; other forms give no date (the option is dropped). */
    @Test
    public void workoutDateInAnotherFormIsNone() {
        // A year-month-day date part does not fit the day/month/two-digit-year pattern, so
        // getParsedDate gives null instead of a misread date.
        EventTime iso = new EventTime();
        iso.datePart = "2030-08-20";
        iso.timePart = "18:00";
        assertNull(iso.getParsedDate());
    }

    /** A record keeps the runner's result only with an OnRegId and a rank; signup states map to 1 and 2. */
    @Test
    public void recordsKeepOnlyRankedResultsAndMapSignupStates() throws Exception {
        // The SAX handler is fed five records; all five are kept in records, even those without a
        // result.
        OnRegRecordsHandler records = parse("<ReportData>"
            + "<Record><EventId>101</EventId><OnRegId>9001</OnRegId><PosAll>4</PosAll><TimeRace>2:58:40</TimeRace></Record>"
            + "<Record><EventId>100</EventId><OnRegId>0</OnRegId><PosAll>2</PosAll></Record>"
            + "<Record><EventId>99</EventId><OnRegId>9002</OnRegId><PosAll>0</PosAll></Record>"
            + "<Record><EventId>102</EventId><SignupStatus>SUBSCRIBED</SignupStatus><SignupUrl>http://x/a b</SignupUrl></Record>"
            + "<Record><EventId>103</EventId><SignupStatus>NOT-SUBSCRIBED</SignupStatus><EventDiscountPct>15</EventDiscountPct></Record>"
            + "</ReportData>");
        assertEquals(5, records.records.size());
        // The first record has OnRegId 9001 and rank 4, so it keeps a schedule whose teamId is
        // 9001. An OnRegId of 0 in the second record, or a rank of 0 in the third, leaves schedule
        // null.
        assertEquals(9001, records.records.get(0).schedule.teamId);
        assertNull(records.records.get(1).schedule);
        assertNull(records.records.get(2).schedule);
        // SUBSCRIBED becomes statusCode 1 and NOT-SUBSCRIBED becomes 2. getLinkUrl encodes the
        // space in the signup link as %20, and EventDiscountPct 15 is stored in progressPercent.
        assertEquals(1, records.records.get(3).statusCode);
        assertEquals("http://x/a%20b", records.records.get(3).getLinkUrl());
        assertEquals(2, records.records.get(4).statusCode);
        assertEquals(15, records.records.get(4).progressPercent);
    }

    /** Offers need an open sale and a signup link; the registrations' status overrides the offers' one. */
    @Test
    public void offersNeedAnOpenSaleAndRegistrationsOverrideThem() {
        RegistrationBundle bundle = new RegistrationBundle();
        Event2 open = onSale(1, days(-10), days(10));
        Event2 notYet = onSale(2, days(10), days(20));
        Event2 noLink = onSale(3, days(-10), days(10));
        Event2 entered = onSale(4, days(-10), days(10));
        // Four events are all on sale with signup links. The status updates give each of them
        // status 2, and one override gives event 4 status 1.
        bundle.entries = Arrays.asList(open, notYet, noLink, entered);
        bundle.statusUpdates = Arrays.asList(update(1, 2, "http://x/1"), update(2, 2, "http://x/2"),
            update(3, 2, ""), update(4, 2, "http://x/4"));
        bundle.statusOverrides = Arrays.asList(update(4, 1, null));
        // Trace: event 1 has an open sale and a link, so it is kept; event 2's sale starts in 10
        // days and event 3's link is empty, so both drop out; event 4 moves to status 1 through
        // the override.
        assertEquals(Arrays.asList(open), bundle.filterByStatus(2));
        assertEquals(Arrays.asList(entered), bundle.filterByStatus(1));
        // The override carries no link, so the entered event keeps the link from its status
        // update.
        assertEquals("http://x/4", entered.customUrl);
    }

    /** The register button: hidden without a sale, "opens d/M" before it, closed after it, and "registered" once entered. */
    @Test
    public void registerButtonFollowsTheSaleAndTheEntry() throws Exception {
        Event2 none = new Event2();
        Event2 soon = onSale(1, days(30), days(400));
        Event2 over = onSale(2, days(-20), days(-1));
        Event2 entered = onSale(3, days(-10), days(10));
        entered.statusCode = 1;
        // An event without a sale hides the button. A sale starting in 30 days shows a disabled
        // "Opens" label, a sale that ended yesterday shows the closed text, and statusCode 1 shows
        // a disabled "Registered".
        assertEquals(View.GONE, register(none).getVisibility());
        Button opens = register(soon);
        // The expected label is built with the same day/month pattern and App.getLocale, so it
        // matches whatever the device locale is.
        assertEquals("Opens " + new SimpleDateFormat("d/M", App.getLocale()).format(soon.saleStart), opens.getText().toString());
        assertFalse(opens.isEnabled());
        assertEquals("Registration closed", register(over).getText().toString());
        Button registered = register(entered);
        assertEquals("Registered", registered.getText().toString());
        assertFalse(registered.isEnabled());

        Event2 outside = onSale(4, days(-10), days(10));
        // A signup link carrying browserview=1 is opened outside the app with ACTION_VIEW, not in
        // WebViewActivity.
        outside.defaultUrl = "http://127.0.0.1:8737/web/signup.html?browserview=1";
        Button button = register(outside);
        button.performClick();
        // The button's context is the detail activity, so the started intent is read from that
        // activity.
        Intent intent = shadowOf((Activity) button.getContext()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(outside.defaultUrl, intent.getDataString());
    }

    /** Web pages: PDFs and foreign hosts open outside, mail links in a mail app; own and "base:" hosts stay, with "urlpar:". */
    @Test
    public void webPagesRouteLinksByHost() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        start.putExtra("dk.jaldedex.url_string", "http://127.0.0.1:8737/web/map.html?w=[width]&h=[height]");
        // The config gives an extra allowed domain (base:) and a query parameter to add (urlpar:);
        // "reframe" is passed as given.
        start.putExtra("dk.jaldedex.config", "base:example.org,urlpar:app=1,reframe");
        Activity page = AppDriver.open(start);
        WebView web = page.findViewById(R.id.webview);
        // The [width] and [height] placeholders in the starting link must be replaced by numbers
        // before the first load.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://127.0.0.1:8737/web/map.html\\?w=\\d+&h=\\d+"));
        WebViewClient links = shadowOf(web).getWebViewClient();
        links.shouldOverrideUrlLoading(web, "http://127.0.0.1:8737/web/start.html");
        // Links that stay in the view get app=1 added: after "?" when the link has no query, after
        // "&" when it already has one. This covers both the own host and a subdomain of the base:
        // domain.
        assertEquals("http://127.0.0.1:8737/web/start.html?app=1", shadowOf(web).getLastLoadedUrl());
        links.shouldOverrideUrlLoading(web, "https://shop.example.org/shirts?size=m");
        assertEquals("https://shop.example.org/shirts?size=m&app=1", shadowOf(web).getLastLoadedUrl());
        // No activity has been started yet, which proves the two links above stayed in the
        // WebView.
        assertNull(shadowOf(page).getNextStartedActivity());
        // A PDF on the app's own host still leaves the view, and so does a mailto link; both go
        // out as started activities carrying the same data string.
        links.shouldOverrideUrlLoading(web, "http://127.0.0.1:8737/web/rules.pdf");
        assertEquals("http://127.0.0.1:8737/web/rules.pdf", shadowOf(page).getNextStartedActivity().getDataString());
        links.shouldOverrideUrlLoading(web, "mailto:info@example.org");
        assertEquals("mailto:info@example.org", shadowOf(page).getNextStartedActivity().getDataString());

        // WebPageActivity has only urlpar: set, so a foreign host has no base: exception here.
        Intent video = new Intent(RuntimeEnvironment.getApplication(), WebPageActivity.class);
        video.putExtra("dk.jaldedex.url_string", "http://127.0.0.1:8737/web/video.html");
        video.putExtra("dk.jaldedex.config", "urlpar:app=1");
        Activity player = AppDriver.open(video);
        WebView view = player.findViewById(R.id.webView);
        // The first load is left as given; only followed links get the extra parameter.
        assertEquals("http://127.0.0.1:8737/web/video.html", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://127.0.0.1:8737/web/live.html");
        assertEquals("http://127.0.0.1:8737/web/live.html?app=1", shadowOf(view).getLastLoadedUrl());
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.org/");
        assertEquals("https://example.org/", shadowOf(player).getNextStartedActivity().getDataString());
    }

    /** The photo booth counts down to the race, warns without a photo, and a denied or cancelled camera leaves none. */
    @Test
    public void photoBoothNeedsAPhotoAndTheCameraMayBeDeniedOrCancelled() throws Exception {
        ImageShareActivity booth = (ImageShareActivity) AppDriver.fromDrawer("Photo booth");
        // Before race day the booth shows a countdown in days, hours, minutes and seconds, along
        // with the current event's hashtag.
        assertTrue(AppDriver.texts(root(booth)).toString().matches(".*, \\d+ days to go, \\d+ h \\d+ min \\d+ s, .*"));
        assertTrue(AppDriver.texts(root(booth)).contains("#nightrun"));
        // Sharing without a photo shows a warning dialog and starts nothing.
        booth.findViewById(R.id.shareButton).performClick();
        AppDriver.settle();
        assertNotNull(dialog("Take or choose a photo first."));
        assertNull(shadowOf(booth).getNextStartedActivity());

        booth.findViewById(R.id.cameraButton).performClick();
        // The camera button asks for CAMERA first; the test then delivers a denial directly, and a
        // refusal dialog must follow.
        assertEquals(Manifest.permission.CAMERA, shadowOf(booth).getLastRequestedPermission().requestedPermissions[0]);
        booth.onRequestPermissionsResult(2011, new String[] {Manifest.permission.CAMERA},
            new int[] {PackageManager.PERMISSION_DENIED});
        AppDriver.settle();
        assertNotNull(dialog("The camera is not allowed."));

        // Once the permission is granted, the camera button opens the cropper. Returning from it
        // as the test does leaves croppedBitmap null, so no photo is kept.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        booth.findViewById(R.id.cameraButton).performClick();
        Activity cropper = AppDriver.openNext(booth);
        assertTrue(cropper instanceof CropImageActivity);
        AppDriver.returnResult(cropper, booth);
        assertNull(booth.croppedBitmap);

        // Moving App.getConfig().lastUpdated 3,600,000 ms (one hour) into the past and reopening
        // the booth with its own intent switches it to the race-day texts.
        App.getConfig().lastUpdated = new Date(System.currentTimeMillis() - 3600000L);
        ImageShareActivity raceDay = (ImageShareActivity) AppDriver.open(booth.getIntent());
        assertTrue(AppDriver.texts(root(raceDay)).containsAll(Arrays.asList("Race day!", "See you at the start")));
    }

    /** A content_available push only marks the config stale; a notification payload is shown; no title gives the default one. */
    @Test
    public void pushPayloadsAndDefaults() throws Exception {
        // The app is started before the messaging service is set up.
        AppDriver.start();
        FIRMessagingService service = Robolectric.setupService(FIRMessagingService.class);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // A payload holding only content_available sets CONFIG_STALE in the preferences and posts
        // no notification.
        Bundle stale = new Bundle();
        stale.putString("content_available", "1");
        service.d(new a4.A_2(stale));
        assertTrue(App.getPrefs().getBoolean("CONFIG_STALE", false));
        assertEquals(0, shadowOf(manager).size());

        // One payload has a notification title and body, and the other has only a message.
        // Together they must give exactly two notifications.
        Bundle shown = new Bundle();
        shown.putString("gcm.notification.title", "Start");
        shown.putString("gcm.notification.body", "Gates open at 8");
        service.d(new a4.A_2(shown));
        Bundle untitled = new Bundle();
        untitled.putString("message", "Results are online");
        service.d(new a4.A_2(untitled));
        assertEquals(2, shadowOf(manager).size());
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            String text = shadowOf(notification).getContentText().toString();
            String title = shadowOf(notification).getContentTitle().toString();
            // The notifications are told apart by text: the titled one keeps "Start" and the other
            // falls back to the default title. Neither payload names an event, so no content
            // intent carries an eventid.
            assertEquals(text.equals("Gates open at 8") ? "Start" : "Notifications", title);
            assertNull(shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("eventid"));
        }
    }

    /**
     * The handler collects records while the SAX reader walks the string and is returned so tests
     * can read its records.
     */
    private static OnRegRecordsHandler parse(String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        OnRegRecordsHandler handler = new OnRegRecordsHandler();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler;
    }

    /** An event on sale between two dates, with a signup link. */
    private static Event2 onSale(int id, Date start, Date end) {
        Event2 event = new Event2();
        event.eventId = id;
        event.title = "Event " + id;
        event.saleFlag = 1;
        event.saleStart = start;
        event.saleEnd = end;
        event.defaultUrl = "http://127.0.0.1:8737/web/signup.html?eventid=" + id;
        return event;
    }

    /**
     * Builds a partial Event2 with only id, status and link, as the statusUpdates and
     * statusOverrides lists hold them.
     */
    private static Event2 update(int id, int status, String url) {
        Event2 event = new Event2();
        event.eventId = id;
        event.statusCode = status;
        event.customUrl = url;
        return event;
    }

    /**
     * The long constant makes the multiplication long, so days(400) gives 34,560,000,000 ms
     * instead of overflowing int.
     */
    private static Date days(int days) {
        return new Date(System.currentTimeMillis() + days * 86400000L);
    }

    /** Opens the event detail for the event as the lists do (App.eventConfig) and returns its register button. */
    private static Button register(Event2 event) throws Exception {
        // App.eventConfig must be set before the detail opens, because the screen reads its event
        // from there and the intent carries no extras.
        App.eventConfig = event;
        Activity detail = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), CalendarDetailActivity2.class));
        return detail.findViewById(R.id.register_button);
    }
}
