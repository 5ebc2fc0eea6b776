/*
 * Navigation activity that can add a second, right-hand drawer holding a profile menu, plus a
 * button for it. When hasRightDrawer is set, the drawer entries are parsed with SAX from
 * rightmenu_data.xml via AppConfig.openConfigFile, or from the bundled raw resource if that fails.
 * The first group of the category named by R.string.rss_file is then shown together with the
 * current UserProfile. onCreate and onResume both restore the profile from the selected event id,
 * or from the config's selectedId when that id is not positive, and onResume reloads both drawer
 * adapters. Taps in the right drawer are logged and passed to openMenuItem.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import app.model.AppConfig;
import app.model.ContentParser;
import app.model.Group;
import app.model.Session;
import app.model.UserProfile;
import dk.jaldedex.common.adapters.SimpleProfileDrawerListAdapter;
import dk.jaldedex.common.data.App;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import dk.jaldedex.common.R;

@SuppressWarnings("unused")
public class ProfileDrawerFragment extends NavigationActivity {

    public ListView drawerList2;
    public Handler handler2;
    public ImageButton rightDrawerButton;
    public boolean hasRightDrawer;
    public SimpleProfileDrawerListAdapter drawerAdapter2;
    public Group group;
	public UserProfile profile;

    @Override
	public final void setupToolbarLayout(int layoutResID) {
		// Every layout set through setupToolbarLayout gets navigation_drawer_profile as its
		// drawer.
		setContentLayoutWithDrawer(layoutResID, R.layout.navigation_drawer_profile);
	}

    @Override
	public final void setContentLayoutWithDrawer(final int layoutResID, final int drawerLayoutId) {
        super.setContentLayoutWithDrawer(layoutResID, drawerLayoutId);

        // This path reads this.profile, so onCreate must have restored the profile before the
        // layout is set.
        if (hasRightDrawer) {
            // Set the adapter for the list view
            drawerList2 = (ListView) findViewById(R.id.right_drawer);
            try
            {
                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();

                ContentParser myXMLHandler = new ContentParser();
                xr.setContentHandler(myXMLHandler);
                try {
                    BufferedInputStream is = AppConfig.openConfigFile(this, "rightmenu_data.xml");
                    try {
                        // The finally block closes the stream even when parsing throws; the
                        // exception then reaches the fallback below.
                        xr.parse(new InputSource(is));
                    } finally {
                        if (is != null) {
                            is.close();
                        }
                    }
                } catch (Exception e) {
                    // fall back to the bundled menu data
                    InputStream is = this.getResources().openRawResource(R.raw.rightmenu_data);
                    // Any failure opening or parsing the config file lands here, and the bundled
                    // copy is parsed with the same handler.
                    try {
                        xr.parse(new InputSource(is));
                    } finally {
                        is.close();
                    }
                }

                String eventConfigFile = getString(R.string.rss_file);
                // Reads the static contentSection filled by the parser. If this throws, the
                // exception is printed, group keeps its earlier value (null on the first call) and
                // the adapter is still built with it.
                group = ContentParser.contentSection.findCategory(eventConfigFile).getFirstGroup();
            } catch (Exception e) {
                System.out.println(e);
            }
            drawerAdapter2 = new SimpleProfileDrawerListAdapter(this, group, this.profile);
            drawerList2.setAdapter(drawerAdapter2);
            drawerList2.setOnItemClickListener(new DrawerItemClickListener());

            // The button is looked up by resource name, not by id.
            rightDrawerButton = (ImageButton) findViewByName("right_drawer_button");
            rightDrawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (drawerLayout.n(Gravity.END)) {
                        drawerLayout.b(Gravity.END, true);
                    } else {
                        drawerLayout.r(Gravity.END);
                    }
                }
            });

            // Role 2 gets the dark person icon; every other role gets the black one.
            if (this.profile.role == 2) {
                rightDrawerButton.setImageResource(R.drawable.ic_action_person_dark);
            } else {
                rightDrawerButton.setImageResource(R.drawable.ic_action_person_black);
            }
        } else {
            // Without a right drawer the button becomes invisible but keeps its space in the
            // layout; a layout that lacks the button is left unchanged.
            rightDrawerButton = (ImageButton) findViewByName("right_drawer_button");
            if (rightDrawerButton != null) {
                rightDrawerButton.setVisibility(View.INVISIBLE);
            }
        }
    }
    
    @Override
	public String getTrackingTags() {
		// Returns "google,<role name>" when checkPlayServices(false) returns true, and only the
		// role name otherwise.
		StringBuilder result = new StringBuilder(checkPlayServices(false) ? "google," : "");
		result.append(this.profile.getRoleName());
		return result.toString();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The drawer click listener posts to handler2, so clicks depend on onCreate having run.
        handler2 = new Handler();
		
		// A positive selected event id wins; otherwise the config's selectedId is used. For
		// example, selected id 0 and selectedId 7 restore profile 7.
		int id = (App.getSelectedEventId() > 0) ? App.getSelectedEventId() : App.getConfig().selectedId;
		this.profile = UserProfile.restoreProfile(id);		// load profile
    }

    @Override
	public void onResume() {
		super.onResume();

        // The profile is restored again on each resume with the same id rule, so the right drawer
        // reload below receives the current profile.
        int id = (App.getSelectedEventId() > 0) ? App.getSelectedEventId() : App.getConfig().selectedId;
		this.profile = UserProfile.restoreProfile(id);		// load profile

        if (drawerEnabled) {
            // loadMenu rebuilds menuModel before the left drawer adapter reloads.
            menuModel = loadMenu();		// reload menu

            drawerAdapter.reload(menuModel, App.getEventConfig());
        }

        if (hasRightDrawer) {
            // Reuses the group parsed when the layout was set; only the event config and the
            // profile are refreshed.
            drawerAdapter2.reload(group, App.getEventConfig(), this.profile);
        }
    }
	
	/* The click listener for the list in the right drawer */
    public final class DrawerItemClickListener implements ListView.OnItemClickListener {
    	
        @Override
        public final void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
        	
        	// The posted call runs 500 ms later on handler2, after this tap has been handled.
        	handler2.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    drawerLayout.b(Gravity.END, false);
                }
            }, 500);

            // Marks the tapped row as checked in the right drawer list.
            drawerList2.setItemChecked(position, true);

            final Session record = (Session) drawerList2.getAdapter().getItem(position);
            // A null record is neither logged nor opened.
            if (record != null) {
            	BaseActivity.logItemEvent("profile_menu_item", position, record);
            	openMenuItem(record);	// open proper screen
            }
        }
    }
}
