/*
 * Lists the events parsed from an event XML file and, when one is tapped, either opens its results
 * or, in search mode, opens a profile search whose result is passed back to this screen's caller.
 * onCreate reads the search-mode flag, calls loadEventInfo to fill eventInfo, and only then builds
 * the adapter from it. onItemClick stores the chosen event in App.eventConfig before starting the
 * next screen, and request code 100 links the search launch to onActivityResult.
 */
package dk.jaldedex.common.activities;

import app.model.AppConfig;
import app.model.EventXmlParser;
import app.model.Event2;
import app.model.Results;
import app.ui.BaseActivity2;
import app.ui.ProfileSearchActivity;

import app.util.StringUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.jaldedex.common.R;
import dk.jaldedex.common.adapters.EventBarListAdapter;
import dk.jaldedex.common.data.App;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Shows a list of events.
 */
public class EventBarActivity extends BaseActivity2
        implements AdapterView.OnItemClickListener
{
    public EventBarListAdapter adapter;
    public ListView eventList;
    public Results eventInfo;
    public boolean searchMode = false;

    /**
     * Parses with a SAX reader into EventXmlParser. Any parse or IO exception is swallowed, so a
     * failure shows only as eventInfo still being null (or keeping its old value), which the check
     * at the end then reports.
     */
    public final void loadEventInfo()
    {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser configParser = factory.newSAXParser();
            XMLReader reader = configParser.getXMLReader();
            final EventXmlParser handler = new EventXmlParser();
            reader.setContentHandler(handler);
            // A null stream means no config file is available, so the bundled R.raw.event_data
            // copy is parsed instead.
            BufferedInputStream inputStream = AppConfig.openConfigFile(this, "event_data.xml");
            if(inputStream!=null){
                try {
                    reader.parse(new InputSource(inputStream));
                } finally {
                    inputStream.close();
                }
            } else {
                InputStream in = getResources().openRawResource(R.raw.event_data);
                try {
                    reader.parse(new InputSource(in));
                } finally {
                    in.close();
                }
            }
            // raceData is read only after parse returns, because the handler fills it during the
            // parse.
            eventInfo = handler.raceData;
        } catch (Exception e) {
            /* Failed */
        }

        StringUtils.checkNotNull(eventInfo,"Invalid event info");
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 100: profile search request
        if (requestCode == 100) {
            // Copies the search result's extras unchanged to this activity's own result and then
            // leaves. A cancelled search leaves the list open.
            if (resultCode == Activity.RESULT_OK) {
                Intent i = new Intent();
                i.putExtras(data);
                setResult(Activity.RESULT_OK, i);
                onBackPressed();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_event_bar);
        setTitleIfEmpty(R.string.event_bar_title);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // With no extras, searchMode stays false and taps open results.
            searchMode = extras.getBoolean("dk.jaldedex.search_mode",false);
        }

        // If loading fails, the method returns before the list gets an adapter or click listener,
        // so the screen stays empty.
        try {
            loadEventInfo();
        } catch (NullPointerException e) {
            // No event info could be loaded
            return;
        }

        eventList = (ListView)findViewById(R.id.event_list);

        adapter = new EventBarListAdapter(this, eventInfo);

        eventList.setAdapter(adapter);
        eventList.setOnItemClickListener(this);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Event2 item = (Event2) adapter.getItem(position);

        if (item != null) {
            // Set before either branch so the next screen can read the selected event globally.
            App.eventConfig = item;

            if(searchMode){
                Intent intent = new Intent(this,ProfileSearchActivity.class);
                intent.putExtra(Intent.EXTRA_TITLE,item.title);
                intent.putExtra("dk.jaldedex.event_id",item.eventId);
                intent.putExtra("dk.jaldedex.event_time",item.date.getTime());
                intent.putExtra("dk.jaldedex.navigation.drawer",false);
                // Request code 100 is the one onActivityResult matches.
                startActivityForResult(intent, 100);
            } else {
                startActivity((new Intent(this, ResultActivity.class))
                        .putExtra(Intent.EXTRA_TITLE,item.title)
                        .putExtra("dk.jaldedex.event_id",item.eventId)
                        .putExtra("dk.jaldedex.navigation.drawer",false));
            }
            overridePendingTransition(R.anim.slide_up_enter, R.anim.hold);
        } else {
            // A null item shows the generic error alert instead of navigating.
            showAlert(R.string.unknown_error_title, R.string.unknown_error_message, "app_unknown_error_alert");
        }
    }
}
