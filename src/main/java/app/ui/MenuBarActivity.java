/*
 * Builds an event page: it finds the event, lists its menu entries through MenuBarListAdapter,
 * loads a thumbnail and opens a screen for each tapped entry. The event comes from the
 * App.eventConfig cache, or is looked up by the user-selected id in App.getEventData() and cached
 * back, so later screens reuse it. Tapped entries are sent by their bio value to the results,
 * info, social, embedded web or outside browser screens. Any other value shows the unknown-error
 * alert.
 */
package app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.model.Event2;
import app.model.ImageLoader;
import app.model.Results;
import app.model.Session;
import dk.jaldedex.common.activities.InfoActivity;
import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.activities.SocialActivity;
import dk.jaldedex.common.activities.WebViewActivity;
import dk.jaldedex.common.adapters.MenuBarListAdapter;
import dk.jaldedex.common.data.App;
import app.util.StringUtils;
import dk.jaldedex.common.R;

/**
 * Page container with a menu list
 */
@SuppressWarnings("unused")
public final class MenuBarActivity extends NavigationActivity implements AdapterView.OnItemClickListener {

	public MenuBarListAdapter menuAdapter;
	public Event2 event;
	public ListView menuList;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_menu_bar);
        int xId = R.string.page_title; 
        setTitleIfEmpty(xId);

        // find event info
        try {
            // Any NullPointerException in this lookup, such as one from null event data, shows the
            // alert and ends setup early, leaving the list and adapter unset.
            Results eventsData = App.getEventData();
            this.event = App.eventConfig;

            if (this.event == null) {
                final int eventId = App.getSelectedEventId();		// get user-selected id
                this.event = eventsData.findEntry(eventId);			// find single entry
                // Once cached, the next lookup takes the cached path and skips the search.
                App.eventConfig = this.event;						// cache reference
            }

            StringUtils.checkNotNull(this.event, "Invalid event data");
        } catch(NullPointerException e) {
            this.showAlert(R.string.app_unknown_error_alert, R.string.dlg_unknown_error, "app_unknown_error_alert");
            return;
        }

        // populate event header
        this.menuList = (ListView) findViewById(R.id.list);
        this.menuAdapter = new MenuBarListAdapter(this, this.event);
        this.menuList.setAdapter(this.menuAdapter);
        this.menuList.setOnItemClickListener(this);

        // display thumbnail
        if (this.event.sourceName.length() > 0) {
            // Only a non-empty source name loads a thumbnail; a null source name throws at the
            // length check.
            ImageView view = (ImageView) findViewById(R.id.thumbimage);
            ImageLoader loader = new ImageLoader(320, 320);
            loader.displayImage(this.event.sourceName, 0, view);
            // The loader serves only this one image; its executor is shut down right after the
            // request.
            loader.executor.shutdown();
        }
    }

    @Override
	public final void onItemClick(AdapterView<?> parent, View view, int posn, long id) {

        Session entry = (Session) this.menuAdapter.getItem(posn);
        // A null entry skips every branch and ends at the unknown-error alert.
        if (entry != null) {
            // The branches test bio ignoring case, in order, and each returns after starting its
            // screen.
            if (entry.bio.equalsIgnoreCase("results")) {

                // start results view
                Intent intent = new Intent(this, ResultActivity.class);
                // The results, info and social screens take the title under the standard
                // EXTRA_TITLE key; the web view takes it under "dk.jaldedex.title".
                intent.putExtra("android.intent.extra.TITLE", entry.title);
                intent.putExtra("dk.jaldedex.navigation.drawer", false);
                this.startActivity(intent);
                this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return;
            }
            if (entry.bio.equalsIgnoreCase("info")) {

                // start info view
                Intent intent = new Intent(this.getApplicationContext(), InfoActivity.class);
                intent.putExtra("android.intent.extra.TITLE", entry.title);
                // The info screen gets its data URL from fallbackCode under the "info_data_url"
                // key.
                intent.putExtra("info_data_url", entry.fallbackCode);
                intent.putExtra("dk.jaldedex.navigation.drawer", false);
                this.startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return;
            }
            if (entry.bio.equalsIgnoreCase("social")) {
                // start social network view
                Intent intent = new Intent(this.getApplicationContext(), SocialActivity.class);
                intent.putExtra("android.intent.extra.TITLE", entry.title);
                // The social screen likewise gets fallbackCode, under "social_data_url".
                intent.putExtra("social_data_url", entry.fallbackCode);
                intent.putExtra("dk.jaldedex.navigation.drawer", false);
                this.startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return;
            }
            if (entry.bio.equalsIgnoreCase("webview")) {

                // start embedded web view
                Intent intent = new Intent(this.getApplicationContext(), WebViewActivity.class);
                intent.putExtra("dk.jaldedex.title", entry.title);
                intent.putExtra("dk.jaldedex.url_string", entry.fallbackCode);            
                intent.putExtra("dk.jaldedex.config", entry.key);
                // page_id here is the entry title, whereas the info list fragments pass the
                // display code.
                intent.putExtra("dk.jaldedex.page_id", entry.title);
                intent.putExtra("dk.jaldedex.navigation.drawer", false);
                this.startActivity(intent);
				this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return;
            }
            if (entry.bio.equalsIgnoreCase("browser") || entry.bio.equalsIgnoreCase("safari")) {

            	// fallbackCode is parsed as a URI and opened by whatever app handles ACTION_VIEW;
            	// no transition is set.
            	final String fallback = entry.fallbackCode;
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallback)));
                BaseActivity.logBrowserEvent(StringUtils.toTrackingId(fallback), entry.title);
                return;
            }
        }
        // UNKNOWN content type
        this.showAlert(R.string.app_unknown_error_alert, R.string.dlg_unknown_error, "app_unknown_error_alert");
    }
}
