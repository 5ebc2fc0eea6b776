/*
 * Lists posts read from an XML file and opens each one either in an outside browser or in an
 * in-app web screen. onCreate parses the file with a SAX reader using ContentParser, then reads
 * the result from the static ContentParser.contentSection. The adapter shows the first group of
 * the category named by the app_language string. onItemClick picks the target from the item's bio
 * value.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import app.model.AppConfig;
import app.model.ContentParser;
import app.model.ResultSet;
import app.model.Session;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.adapters.PostListAdapter;
import app.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class PostListActivity extends NavigationActivity implements AdapterView.OnItemClickListener {
    public StickyListHeadersListView listView;
    public ResultSet postData;
    public PostListAdapter postAdapter;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int layout = R.layout.fragment_program_list;
        setupToolbarLayout(layout);
        setTitleIfEmpty(R.string.posts_title);
        // Any failure while opening or parsing leaves postData null. The screen then keeps its
        // empty view, and no adapter or click listener is set.
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            reader.setContentHandler(new ContentParser());
            String defaultFileName = "post_data.xml";
            // The extra's key is the default file name itself; a caller can put another file name
            // under that key.
            String inputFileName = getIntent().getStringExtra(defaultFileName);
            String fileName = inputFileName != null ? inputFileName : defaultFileName;
            // A file found by AppConfig.openConfigFile comes first; a null stream falls back to
            // the bundled raw post_data resource. Each stream is closed in finally, even when
            // parsing throws.
            BufferedInputStream bis = AppConfig.openConfigFile(this, fileName);
            if (bis != null) {
                try {
                    reader.parse(new InputSource(bis));
                } finally {
                    bis.close();
                }
            } else {
                int rawFile = R.raw.post_data;
                InputStream raw = getResources().openRawResource(rawFile);
                try {
                    reader.parse(new InputSource(raw));
                } finally {
                    raw.close();
                }
            }
            postData = ContentParser.contentSection;
        } catch (Exception e) {
            System.out.println(e);
        }
        listView = findViewById(R.id.list);
        View emptyView = findViewById(R.id.empty);
        listView.setEmptyView(emptyView);
        if (postData == null) {
            return;
        }
        String category = getString(R.string.app_language);
        // findCategory and getFirstGroup are used without null checks, so the parsed data must
        // contain the language category.
        postAdapter = new PostListAdapter(this, postData.findCategory(category).getFirstGroup());
        listView.setAdapter(postAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        Session config = (Session) postAdapter.getItem(i);
        // bio must be non-null. "browser" or "safari", in any case, opens fallbackCode as a URL
        // outside the app with no custom transition, and logs a browser event with the URL host
        // and the item title.
        if (config.bio.equalsIgnoreCase("browser") || config.bio.equalsIgnoreCase("safari")) {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(config.fallbackCode));
            startActivity(intent);
            String url = config.fallbackCode;
            String event = config.title;
            String host = StringUtils.getHost(url);
            logBrowserEvent(host, event);
        } else {
            Intent intent;
            // "video" goes to WebPageActivity and anything else to WebViewActivity; both get the
            // title, URL, config key and display code as extras.
            if (config.bio.equalsIgnoreCase("video")) {
                intent = new Intent(getApplicationContext(), WebPageActivity.class);
            } else {
                intent = new Intent(getApplicationContext(), WebViewActivity.class);
            }
            intent.putExtra("dk.jaldedex.title", config.title);
            intent.putExtra("dk.jaldedex.url_string", config.fallbackCode);
            intent.putExtra("dk.jaldedex.config", config.key);
            intent.putExtra("dk.jaldedex.page_id", config.getDisplayCode());
            startActivity(intent);
            overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        }
    }
}
