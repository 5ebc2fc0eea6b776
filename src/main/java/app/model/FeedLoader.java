/*
 * Loads feed content for an int mode that picks both the work done in j and the type of the
 * result. Mode 0 parses XML from a URL string with ContentParser into a ResultSet. Mode 1 and the
 * default mode parse XML through XmlFeedHandler into FeedItems or an ItemGroup. Mode 2 calls one
 * of several social JSON endpoints, chosen by the first row's bio value, and builds a RowList of
 * Article items. The untyped fields activity and input are cast by each mode to what it needs, and
 * result caches the last value passed to b, which e reuses and d clears. Network failures mostly
 * end in an empty or partial result, and some paths also show an alert through the activity.
 */
package app.model;

import dk.jaldedex.common.R;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import app.ui.BaseActivity;
import app.util.ConfigStore;
import dk.jaldedex.common.activities.HomeActivity;
import dk.jaldedex.common.activities.SocialActivity;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public final class FeedLoader extends m0.a_2 {
    /**
     * Selects the branch in every switch below: 0, 1 and 2 each have their own branch, and any
     * other value takes the default. The value must match the type the caller delivers, because b
     * and k cast to the type for this mode.
     */
    public final int mode;
    /**
     * Held as Object and cast where it is used: to BaseActivity in mode 0 and the default mode, to
     * HomeActivity in mode 1, and to Section in mode 2 and in fetchText.
     */
    public Object activity;
    /**
     * Also cast per mode: a URL string in mode 0 and the default mode, a UserProfile in mode 1,
     * and a SocialActivity in mode 2.
     */
    public Object input;
    /**
     * Last value stored by b; e hands it on again when it is set, and d sets it back to null.
     */
    public Parcelable result;

    /**
     * Leaves activity and input null, so the caller must assign both before j runs; otherwise the
     * first method call on them throws NullPointerException.
     */
    public FeedLoader(Context ctx, int mode) {
        super(ctx);
        this.mode = mode;
    }

    /**
     * Fixes mode 0, so j parses feedUrl with ContentParser. ctx must be a BaseActivity, or the
     * cast on the last line throws ClassCastException after super has already run.
     */
    public FeedLoader(Context ctx, String feedUrl) {
        super(ctx);
        mode = 0;
        p.getPackageManager();
        input = feedUrl;
        activity = (BaseActivity) ctx;
    }

    /**
     * Returns the body stream only for HTTP 200. Any other status, or any exception while
     * connecting, yields null, so callers must allow for null and must close a non-null stream
     * themselves.
     */
    public static InputStream openStream(URL url) {
        InputStream iS = null;
        try {
            HttpURLConnection cn = (HttpURLConnection) url.openConnection();
            // A read waits up to 10 s and a connect up to 15 s; a timeout exception is swallowed
            // by the catch below and gives a null result.
            cn.setReadTimeout(10000);
            cn.setConnectTimeout(15000);
            cn.setRequestMethod("GET");
            cn.setRequestProperty("User-agent","mozilla");
            cn.setDoInput(true);
            cn.setUseCaches(true);
            cn.connect();
            int response = cn.getResponseCode();
            Log.d("DEBUG", "The response is: " + response);
            if(response == 200) {
                iS = cn.getInputStream();
            }
        } catch(Exception e) {
            // ignored; no stream is returned
        }
        return iS;
    }

    /**
     * Picks a source by getRow(0).bio of the Section held in activity. It builds the endpoint from
     * that row's fallbackCode plus a key from ConfigStore, fetches it with fetchText, and maps
     * JSON entries to Article items in a RowList whose constructor argument runs from 0 to 4 by
     * source. Returns null when the network is unavailable or bio matches none of the five names.
     * Otherwise it returns a list, which may be empty or partial after a failure.
     */
    private Object loadSocialFeed() {
        SocialActivity socialActivity =
            (SocialActivity)input;
        if(!socialActivity.isNetworkAvailable())
            return null;
        Section sfa =
            (Section) activity;
        if(sfa.getRow(0).bio.equals("facebook")) {
            RowList rl = new RowList(0);
            Session session = sfa.getRow(0);
            try {
                // URL-encoding the whole stored URL and then reversing only seven escapes leaves
                // other characters escaped: a space becomes + and # stays %23. The FBK placeholder
                // is plain letters, so it passes through encoding unchanged and can still be found
                // by replace.
                String encodedUrl = URLEncoder.encode(
                    session.fallbackCode, "utf-8");
                // insert the access key and restore the URL's structural characters
                String finalUrl =
                    encodedUrl.replace("FBK", ConfigStore.getValue("BL_FBK"));
                finalUrl = finalUrl.replaceAll("%3A", ":");
                finalUrl = finalUrl.replaceAll("%2F", "/");
                finalUrl = finalUrl.replaceAll("%3F", "?");
                finalUrl = finalUrl.replaceAll("%3D", "=");
                finalUrl = finalUrl.replaceAll("%26", "&");
                // %25 must be restored last. An escape already in the stored URL, such as %3A, is
                // encoded to %253A, which the earlier steps leave alone, and this step turns it
                // back into %3A. If this step ran first it would produce %3A, and the colon step
                // would then wrongly decode it to ':'.
                finalUrl = finalUrl.replaceAll("%25", "%");
                finalUrl = finalUrl.replaceAll("%40", "@");
                URL url = new URL(finalUrl);
                Log.d("DEBUG", "Loading FB stream: " + session.fallbackCode);
                // fetchText returns an empty string on a non-200 status or a failed connection.
                // new JSONObject then throws, so control goes to the outer catch and the alert.
                String response = fetchText(url);
                JSONObject json = new JSONObject(response);
                JSONArray data = json.getJSONArray("data");
                // As a parse pattern, zzz accepts a general time zone name and also an RFC 822
                // offset such as +0000.
                SimpleDateFormat parser =
                    new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:sszzz");
                for(int i=0; i<data.length(); i++) {
                    JSONObject entry = data.getJSONObject(i);
                    Article item = new Article(0);
                    // The try covers a single entry: a malformed entry is logged and skipped while
                    // the loop goes on. Entries whose message is missing or null are skipped
                    // without a log.
                    try {
                        if(entry.has("message") && !entry.isNull("message")) {
                            item.setBody(entry.getString("message"));
                            item.publishedAt = parser.parse(entry.getString("created_time"));
                            item.subtitle = session.link;
                            if(entry.has("from")) {
                                JSONObject from = entry.getJSONObject("from");
                                item.setTitle(from.getString("name"));
                                item.summary = from.getString("id");
                            } else {
                                item.setTitle(item.subtitle);
                            }
                            // A configured image URL in session.language wins. Otherwise a profile
                            // picture URL is built from the poster id stored in summary. In both
                            // cases http: is rewritten to https:.
                            if(!StringUtils.isEmpty(session.language))
                                item.section = session.language.replace("http:", "https:");
                            else
                                item.section = ("https://graph.facebook.com/"+item.summary+"/picture?type=normal")
                                    .replace("http:", "https:");
                            item.rawId = entry.getString("id");
                            if(entry.has("full_picture"))
                                item.setImageUrl(entry.getString("full_picture"));
                            // The post link joins the session's link field with the id returned by
                            // getIdWithoutPrefix.
                            item.headline = "https://www.facebook.com/"
                                + session.link + "/posts/"
                                + item.getIdWithoutPrefix();
                            Log.d("DEBUG", "PictureUrl: "+item.imageUrl);
                            rl.addItem(item);
                        }
                    } catch(Exception e) {
                        Log.d("DEBUG", "Error parsing JSONObject for FB");
                    }
                }
            } catch(Exception e) {
                Log.d("DEBUG", "Error loading FB stream");
                e.printStackTrace();
                socialActivity.showAlert(
                    R.string.popup_error_title, 
                    R.string.social_parser_error,
                    "social_parser_error"
                );
            }
            return rl;
        } else if(sfa.getRow(0).bio.equals("twitter")) {
            BaseActivity ba =
                (BaseActivity)socialActivity;
            RowList rl = new RowList(1);
            try {
                g6.e_2 query =
                    new g6.e_2();
                query.V = true;
                query.u =
                    ConfigStore.getValue("BL_TWK");
                query.v =
                    ConfigStore.getValue("BL_TWS");

                Object staticRef = e6.m_2.p;
                ArrayList lq =
                    g6.b_2.a0;
                if(!lq.contains(query)) {
                    lq.add(query);
                }
                e6.l_2 search =
                    new e6.m_2(query).a();
                search.a();
                String sq =
                    sfa.getRow(0).fallbackCode.concat(" -RT");
                search.z();
                Log.d("DEBUG", "Searching Twitter for query: "+sq);
                sfa.getRow(0).fallbackCode.replace("#","").replace("@","");
                // always ends in the error handler below
                throw null;
            } catch(Exception e) {
                Log.d("DEBUG", "Error searching Twitter");
                e.printStackTrace();
                ba.showAlert(
                    R.string.popup_error_title, 
                    R.string.social_parser_error,
                    "social_parser_error"
                );
            }
            return rl;
        } else if(sfa.getRow(0).bio.equals("instagram")) {
            RowList rl = new RowList(2);
            try {
                String encodedUrl =
                    URLEncoder.encode(sfa.getRow(0).fallbackCode, "utf-8");
                String finalUrl =
                    encodedUrl.replace("INK", ConfigStore.getValue("BL_INK"));
                finalUrl = finalUrl.replaceAll("%3A", ":");
                finalUrl = finalUrl.replaceAll("%2F", "/");
                finalUrl = finalUrl.replaceAll("%3F", "?");
                finalUrl = finalUrl.replaceAll("%3D", "=");
                finalUrl = finalUrl.replaceAll("%26", "&");
                finalUrl = finalUrl.replaceAll("%25", "%");
                finalUrl = finalUrl.replaceAll("%40", "@");
                URL url = new URL(finalUrl);
                Log.d("DEBUG", "Loading Instagram stream: " + sfa.getRow(0).fallbackCode);
                String response = fetchText(url);
                JSONObject json = new JSONObject(response);
                JSONArray data = json.getJSONArray("data");
                Session session = sfa.getRow(0);
                SimpleDateFormat parser =
                    new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:sszzz");
                for(int i=0; i<data.length(); i++) {
                    JSONObject entry = data.getJSONObject(i);
                    Article item = new Article(2);
                    // Only entries whose media_type is image, in any letter case, become items.
                    // Other media types are skipped without a log.
                    if( entry.has("media_type") &&
                        entry.getString("media_type").equalsIgnoreCase("image") ) {
                        // A missing id, media_url, permalink, caption or timestamp throws from
                        // getString, and the catch drops just this item.
                        try {
                            item.rawId = entry.getString("id");
                            item.setImageUrl(entry.getString("media_url"));
                            item.headline = entry.getString("permalink");
                            item.setBody(entry.getString("caption"));
                            item.setTitle(
                                StringUtils.orDefault(session.link,session.title));
                            item.subtitle = session.link;
                            item.section = session.language.replace("http:", "https:");
                            item.publishedAt = parser.parse(entry.getString("timestamp"));
                            // skip items matching any comma-separated blocked keyword
                            if(session.startTime.length() > 0) {
                                for(String keyword : session.startTime.split(",")) {
                                    // Keywords are trimmed and lower-cased, and title and subtitle
                                    // are lower-cased before contains, so matching ignores case.
                                    // For example, the blocked list "Sale, Promo" gives sale and
                                    // promo, and a title "Big PROMO" is dropped. The break stops
                                    // at the first keyword that matches.
                                    keyword = keyword.trim().toLowerCase();
                                    if( keyword.equals(item.summary) ||
                                        item.title.toLowerCase().contains(keyword) ||
                                        item.subtitle.toLowerCase().contains(keyword) ) {
                                        item = null;
                                        break;
                                    }
                                }
                            }
                            // A null item marks a blocked entry, so only unblocked items reach the
                            // list.
                            if(item!=null)
                                rl.addItem(item);
                        } catch(Exception e) {
                            Log.d("DEBUG", "Error parsing JSONObject for Instagrem");
                        }
                    }
                }
            } catch(Exception e) {
                Log.d("DEBUG", "Error loading Instagram stream");
                e.printStackTrace();
                socialActivity.showAlert(
                    R.string.popup_error_title, 
                    R.string.social_parser_error,
                    "social_parser_error"
                );
            }
            return rl;
        } else if(sfa.getRow(0).bio.equals("youtube")) {
            SocialActivity ba =
                socialActivity;
            RowList rl = new RowList(3);
            try {
                String encodedUrl =
                    URLEncoder.encode(sfa.getRow(0).fallbackCode, "utf-8");
                String finalUrl =
                    encodedUrl.replace("YTK", ConfigStore.getValue("BL_YTK"));
                finalUrl = finalUrl.replaceAll("%3A", ":");
                finalUrl = finalUrl.replaceAll("%2F", "/");
                finalUrl = finalUrl.replaceAll("%3F", "?");
                finalUrl = finalUrl.replaceAll("%3D", "=");
                finalUrl = finalUrl.replaceAll("%26", "&");
                finalUrl = finalUrl.replaceAll("%25", "%");
                finalUrl = finalUrl.replaceAll("%40", "@");
                URL url = new URL(finalUrl);
                Log.d("DEBUG", "Loading YouTube stream: " + sfa.getRow(0).fallbackCode);
                String response = fetchText(url);
                JSONObject json = new JSONObject(response);
                // Results are read from items here, not from data as in the other sources.
                JSONArray data = json.getJSONArray("items");
                // The pattern has no zone field, so the parser is set to UTC. parse(String) stops
                // after the seconds, so trailing text such as fractional seconds or a Z is
                // ignored.
                SimpleDateFormat parser =
                    new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss");
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
                for(int i=0; i<data.length(); i++) {
                    JSONObject entry = data.getJSONObject(i);
                    Article item = new Article(3);
                    if( entry.has("snippet") && !entry.isNull("snippet") ) {
                        try {
                            JSONObject snippet = entry.getJSONObject("snippet");
                            item.caption = snippet.getString("title");
                            item.setBody(snippet.getString("description"));
                            item.setTitle(snippet.getString("channelTitle"));
                            item.publishedAt = parser.parse(snippet.getString("publishedAt"));
                            item.publishedAt = parser.parse(snippet.getString("publishedAt"));
                            // Entries that carry snippet.resourceId take the video id from there;
                            // all others read it from id.videoId.
                            if(snippet.has("resourceId")) {
                                item.rawId = snippet.getJSONObject("resourceId").getString("videoId");
                            } else {
                                item.rawId = entry.getJSONObject("id").getString("videoId");
                            }
                            item.headline = "https://www.youtube.com/watch?v="
                                + item.getIdWithoutPrefix();
                            JSONObject thumbnail = snippet.getJSONObject("thumbnails").getJSONObject("medium");
                            item.setImageUrl(thumbnail.getString("url"));
                            item.section = sfa.getRow(0).language.replace("http:", "https:");
                            // With the shorterDescription resource flag set, the medium thumbnail
                            // is replaced by the standard one and the body by the video title. An
                            // entry without a standard thumbnail throws here and is dropped, even
                            // though its medium URL was already set.
                            if(ba.getResources().getBoolean(R.bool.shorterDescription)) {
                                item.setImageUrl(snippet.getJSONObject("thumbnails").getJSONObject("standard").getString("url"));
                                item.setBody(item.caption);
                            }
                            rl.addItem(item);
                        } catch(Exception e) {
                            Log.d("DEBUG", "Error parsing JSONObject for Youtube");
                        }
                    }
                }
            } catch(Exception e) {
                Log.d("DEBUG", "Error loading YouTube stream");
                e.printStackTrace();
            }
            return rl;
        } else if(sfa.getRow(0).bio.equals("flickr")) {
            // input and activity are cast again under new names; they are the same objects as
            // socialActivity and sfa.
            SocialActivity ba =
                (SocialActivity) input;
            Section feedSection =
                (Section) activity;
            RowList rl = new RowList(4);
            try {
                String encodedUrl =
                    URLEncoder.encode(feedSection.getRow(0).fallbackCode, "utf-8");
                String finalUrl =
                    encodedUrl.replace("FLK", ConfigStore.getValue("BL_FLK"));
                finalUrl = finalUrl.replaceAll("%3A", ":");
                finalUrl = finalUrl.replaceAll("%2F", "/");
                finalUrl = finalUrl.replaceAll("%3F", "?");
                finalUrl = finalUrl.replaceAll("%3D", "=");
                finalUrl = finalUrl.replaceAll("%26", "&");
                finalUrl = finalUrl.replaceAll("%25", "%");
                finalUrl = finalUrl.replaceAll("%40", "@");
                URL url = new URL(finalUrl);
                Log.d("DEBUG", "Loading Flickr stream: " + feedSection.getRow(0).fallbackCode);
                String response = fetchText(url);
                JSONObject json = new JSONObject(response);
                JSONObject collections = json.getJSONObject("collections");
                JSONArray dataSet;
                JSONArray data = collections.getJSONArray("collection");
                // Reads at most 25 collections and at most 25 sets from each, so one load yields
                // up to 625 items.
                int initTotal = java.lang.Math.min(data.length(),25);
                JSONObject entry;
                int j = 0;
                int t = 0;
                Article item;
                for(int i=0;i<initTotal;i++) {
                    entry = data.getJSONObject(i);
                    // A collection without a set array throws outside the per-item try. That ends
                    // the whole loop, keeps the items already added and raises the alert.
                    dataSet = entry.getJSONArray("set");
                    t = java.lang.Math.min(dataSet.length(),25);
                    for(j=0;j<t;j++) {
                        JSONObject set = dataSet.getJSONObject(j);
                        try {
                            item = new Article(4);
                            item.setTitle(entry.getString("title"));
                            item.caption = set.getString("title");
                            item.setBody(set.getString("description"));
                            item.rawId = set.getString("id");
                            item.section = feedSection.getRow(0).language.replace("http:", "https:");
                            // No time is read for a set, so every item gets the epoch, Date(0).
                            item.publishedAt = new Date(0);
                            // With the shorterDescription flag set, the body is replaced by the
                            // set's title.
                            if(ba.getResources().getBoolean(R.bool.shorterDescription)) {
                                item.setBody(item.caption);
                            }
                            rl.addItem(item);
                        } catch(Exception e) {
                            Log.d("DEBUG", "Error parsing JSONObject for Flickr");
                        }
                    }
                }
            } catch(Exception e) {
                Log.d("DEBUG", "Error loading FLickr stream");
                e.printStackTrace();
                ba.showAlert(
                    R.string.popup_error_title, 
                    R.string.social_parser_error,
                    "social_parser_error"
                );
            }
            return rl;
        }
        return null;
    }

    /**
     * Stores the delivered value in result, cast to the type for the current mode, and passes it
     * to super.b only when q is true. A value of the wrong type throws ClassCastException before
     * anything is stored.
     */
    @Override
    public final void b(Object data) {
        switch(mode) {
            case 0:
                result = (ResultSet) data;

                if (q) {
                    super.b((ResultSet) data);
                }
                break;
            case 1:
                result = (FeedItems) data;

                if (q) {
                    super.b((FeedItems) data);
                }
                break;
            case 2:
                result = (RowList) data;

                if (q) {
                    super.b((RowList) data);
                }
                break;
            default:
                result = (ItemGroup) data;

                if (q) {
                    super.b((ItemGroup) data);
                }
                break;
        }
    }

    /**
     * In every mode calls a() and then drops the cached result; all four branches do the same
     * thing.
     */
    @Override
    public final void d() {
        switch(mode) {
            case 0:
                a();

                if (result != null) {
                    result = null;
                }
                break;
            case 1:
                a();

                if (result != null) {
                    result = null;
                }
                break;
            case 2:
                a();

                if (result != null) {
                    result = null;
                }
                break;
            default:
                a();

                if (result != null) {
                    result = null;
                }
                break;
        }
    }

    /**
     * When a result is cached, hands it to super.b if q is true. It then calls c() whenever g()
     * returns true or nothing is cached, so c() is never skipped when result is null.
     */
    @Override
    public final void e() {
        switch(mode) {
            case 0:
                if (result != null) {
                    if (q) {
                        super.b((ResultSet) result);
                    }
                    result = (ResultSet) result;
                }
                if (g() || result == null) {
                    c();
                }
                break;
            case 1:
                if (result != null) {
                    if (q) {
                        super.b((FeedItems) result);
                    }
                    result = (FeedItems) result;
                }
                if (g() || result == null) {
                    c();
                }
                break;
            case 2:
                if (result != null) {
                    if (q) {
                        super.b((RowList) result);
                    }
                    result = (RowList) result;
                }
                if (g() || result == null) {
                    c();
                }
                break;
            default:
                if (result != null) {
                    if (q) {
                        super.b((ItemGroup) result);
                    }
                    result = (ItemGroup) result;
                }
                if (g() || result == null) {
                    c();
                }
                break;
        }
    }

    /**
     * Calls a() in every mode; the branches do not differ.
     */
    @Override
    public final void f() {
        switch(mode) {
            case 0:
                a();
                break;
            case 1:
                a();
                break;
            case 2:
                a();
                break;
            default:
                a();
                break;
        }
    }

    /**
     * Runs the load for the mode and returns a value whose type matches the casts in b and k: a
     * ResultSet, FeedItems, the RowList or null from loadSocialFeed, or an ItemGroup.
     */
    @Override
    public final Object j() {
        switch(mode) {
            case 0: {
                BaseActivity activity =
                (BaseActivity)this.activity;
                ResultSet rs = 
                    (ResultSet) new ResultSet();

                try {
                    // With no network, the empty ResultSet built above is returned without an
                    // alert.
                    if(activity.isNetworkAvailable()) {
                        SAXParserFactory fa = 
                            SAXParserFactory.newInstance();
                        SAXParser p = 
                            fa.newSAXParser();
                        XMLReader xref = 
                            p.getXMLReader();
                        ContentParser cp = 
                            new ContentParser();
                        xref.setContentHandler(cp);

                        // input must be a String here; a ClassCastException or a malformed URL is
                        // caught below and shows the alert.
                        URL url = 
                            new URL((String) input);
                        Log.d("DEBUG", "DownLoading: " + 
                            url.toString());
                        InputStream in = 
                            openStream(url);
                        try {
                            xref.parse(new InputSource(in));
                        } finally {
                            if(in != null) in.close();
                        }

                        // ContentParser keeps its output in the static field contentSection, so
                        // every load reads the same shared value. When that field is null, the
                        // empty ResultSet is returned.
                        if(ContentParser.contentSection != null) {
                            rs = ContentParser.contentSection;
                        }
                    }
                } catch(Exception e) {
                    // Any failure in this mode, including a parse error, shows the results alert;
                    // rs is still returned.
                    e.printStackTrace();
                    activity
                        .showAlert(
                            R.string.results_error_title, 
                            R.string.results_parser_error,
                            "results_parser_error"
                        );
                }

                return rs;
            }
            case 1:
                // Stays the empty FeedItems when the network is unavailable or an exception is
                // thrown before the handler's result is read.
                FeedItems fis = 
                    new FeedItems();

                try {
                    HomeActivity mainActivity = 
                        (HomeActivity) activity;

                    if(
                        mainActivity
                        .isNetworkAvailable()
                      ) {
                        SAXParserFactory fa = 
                            SAXParserFactory
                            .newInstance();
                        SAXParser p = 
                            fa.newSAXParser();
                        XMLReader xr = 
                            p.getXMLReader();
                        XmlFeedHandler srh = 
                            new XmlFeedHandler(0);
                        // The handler's current and result are cleared before parsing; result is
                        // what is read back after the parse.
                        srh.current = null;
                        srh.result = null;

                        xr.setContentHandler(srh);

                        // input must be a UserProfile, whose buildUrl supplies the request URL.
                        String requestUrl =
                            ((UserProfile) 
                                input)
                            .buildUrl();
                        Log.d("DEBUG", 
                            "Requesting URL: " + 
                            requestUrl);
                        URL url = 
                            new URL(requestUrl);

                        // Opens the connection inline with the same timeouts as openStream, but
                        // without the User-agent header. A non-200 status or a connection error
                        // leaves in null and only prints the stack trace.
                        InputStream in = null;

                        try {
                            HttpURLConnection cn = 
                                (HttpURLConnection) url
                                .openConnection();
                            cn.setReadTimeout(
                                10000
                            );
                            cn.setConnectTimeout(
                                15000
                            );
                            cn.setRequestMethod(
                                "GET"
                            );
                            cn.setDoInput(true);
                            cn.setUseCaches(true);
                            cn.connect();
                            int response = cn.getResponseCode();
                            if (response==200) {
                                in = cn.getInputStream();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            xr.parse(
                                new InputSource(in)
                            );
                        } finally {
                            if(in != null) in.close();
                        }
                        // Takes whatever the handler stored, replacing the empty default; this is
                        // null if parsing never set result.
                        fis = (FeedItems) srh.result;
                    }
                } catch(Exception e) {
                    // Failures in this mode are only printed; no alert is shown.
                    e.printStackTrace();
                }

                return fis;
            case 2:
                // The RowList, or null when loadSocialFeed finds no network or an unknown bio.
                return loadSocialFeed();
            default:
                // The default mode reads input as a feed URL string and activity as a
                // BaseActivity. It follows the same steps as mode 1, but with XmlFeedHandler(1)
                // and an ItemGroup.
                String feedUrl = (String) input;
                ItemGroup rl = new ItemGroup();

                try {
                    BaseActivity mainActivity =
                        (BaseActivity) activity;
                    if(mainActivity.isNetworkAvailable()) {
                        SAXParserFactory fa = 
                            SAXParserFactory.newInstance();
                        SAXParser p = 
                            fa.newSAXParser();
                        XMLReader xr = 
                            p.getXMLReader();
                        XmlFeedHandler srh = 
                            new XmlFeedHandler(1);
                        srh.current = null;
                        srh.result = null;

                        xr.setContentHandler(srh);

                        Log.d("DEBUG", "Loading: " + 
                            feedUrl);
                        URL url = 
                            new URL(
                            feedUrl
                            );

                        InputStream in = null;
                        try {
                            HttpURLConnection cn = 
                                (HttpURLConnection) url
                                .openConnection();
                            cn.setReadTimeout(
                                10000
                            );
                            cn.setConnectTimeout(
                                15000
                            );
                            cn.setRequestMethod(
                                "GET"
                            );
                            cn.setDoInput(true);
                            cn.setUseCaches(true);
                            cn.connect();
                            int response = cn.getResponseCode();
                            if (response==200) {
                                in = cn.getInputStream();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            xr.parse(
                                new InputSource(in)
                            );
                        } finally {
                            if(in != null) in.close();
                        }
                        // As in mode 1, this may be null if the handler never set result.
                        rl = (ItemGroup) srh.result;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }

                return rl;
        }
    }

    /**
     * Casts the value to the result type for the mode and does nothing else, so a value of the
     * wrong type ends in ClassCastException.
     */
    @Override
    public final void k(Object data) {
        switch(mode) {
            case 0:
                ResultSet rs = 
                    (ResultSet) data;
                break;
            case 1:
                FeedItems fis = 
                    (FeedItems) data;
                break;
            case 2:
                RowList rl = 
                    (RowList) data;
                break;
            default:
                ItemGroup ig =
                    (ItemGroup) data;
                break;
        }
    }

    /**
     * Fetches url and returns the body as text, or an empty string on a non-200 status, a
     * connection failure or a read error. activity must be a Section, because the charset comes
     * from its first row.
     */
    public String fetchText(URL url) {
        String response = "";
        Section sfa =
            (Section) activity;
        InputStream inputStream = null;
        try {
            HttpURLConnection conn = 
                (HttpURLConnection) url
                    .openConnection();

            conn.setReadTimeout(10000);
            // Both timeouts are 10 s here, unlike the 15 s connect timeout in openStream.
            conn.setConnectTimeout(10000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();
            int status = conn.getResponseCode();

            if (status == 200) {
                inputStream = conn.getInputStream();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }

        if(inputStream != null) {
            try {
                // The first row's speaker field names the charset when it is non-empty; otherwise
                // bytes are decoded as ISO-8859-1. Under that default, a UTF-8 é (two bytes) comes
                // out as two characters. An unknown charset name throws and leaves the response
                // empty.
                String charset = 
                    (sfa.getRow(0).speaker.length() > 0) ? sfa.getRow(0).speaker : "iso-8859-1";
                BufferedReader reader =
                    new BufferedReader(
                        new InputStreamReader(
                            inputStream,charset),8);
                StringBuilder sb = 
                    new StringBuilder();

                String line;
                // readLine drops each line terminator and a \n is appended back, so \r\n endings
                // come out as \n, and non-empty text always ends with \n.
                while((line=reader.readLine()) != null) {
                    sb.append(line + "\n");
                }

                inputStream.close();

                response = sb.toString();
            } catch(Exception e) {
                // Read or decoding errors are logged, and response stays the empty string.
                Log.e("StringBuilding",
                "Error converting result " + e.toString());
            } finally {
                try {
                    inputStream.close();
                } catch(Exception e) {
                }
            }
        }
        return response;
    }
}
