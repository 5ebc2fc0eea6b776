/*
 * Builds a tabbed news screen from an XML description parsed with SAX. The description is read
 * from the config file when AppConfig provides one and from the bundled raw resource otherwise.
 * The category matching the app_language string supplies the groups, minus the first group whose
 * first row is marked main. NewsPagerAdapter makes one NewsListFragment per remaining group,
 * handing it that group's first row and the shared style text, and those fragments call setLoading
 * to drive the refresh item and the progress display. The tab strip collapses when there is only
 * one group, and page views are logged on selection and once on the first resume.
 */
package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.model.AppConfig;
import app.model.Category;
import app.model.ContentParser;
import app.model.Group;
import app.model.ResultSet;
import app.model.Session;
import app.util.DimensionUtils;

import com.astuetz.PagerSlidingTabStrip;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import dk.jaldedex.common.R;

public final class NewsActivity extends BaseActivity2 {
    /**
     * Groups of the category for the current language. Each group is one pager page, and the
     * adapter indexes this list directly.
     */
    public Category newsGroups;
    public MenuItem refreshMenuItem;
    public NewsPagerAdapter pagerAdapter;
	public boolean hasMultiplePages;
    public ViewPager viewPager;
    /**
     * CSS text from the parsed result set, which every page receives for building article HTML.
     */
    public String newsStyle;

    /**
     * While loading, the refresh item gets an action view; when loading ends, the view is cleared
     * and the progress display dismissed. A null refreshMenuItem, which is the case before the
     * menu exists, skips only the menu part.
     */
    public final void setLoading(boolean loading) {
        MenuItem menuItem = this.refreshMenuItem;
        if (menuItem != null) {
            if (loading) {
                menuItem.setActionView(0x7f0b001c);
            } else {
                menuItem.setActionView(null);
            }
        }
        if (!loading) {
            this.dismissProgress(250);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        int startPage = 0;

        super.onCreate(savedInstanceState);
        this.setupToolbarLayout(R.layout.activity_news);
        this.setTitleIfEmpty(R.string.news);

        ContentParser contentParser;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader parserReader = parser.getXMLReader();
            contentParser = new ContentParser();
            parserReader.setContentHandler(contentParser);

            // A config file from AppConfig takes priority over the raw resource. In both branches
            // the stream is closed in finally, whether parsing succeeds or not.
            BufferedInputStream fileStream = AppConfig.openConfigFile(this, "news_data.xml");
            if (fileStream != null) {
                InputSource input = new InputSource(fileStream);
                try {
                    parserReader.parse(input);
                } finally {
                    fileStream.close();
                }
            } else {
                InputStream in = this.getResources().openRawResource(R.raw.news_data);
                try {
                    parserReader.parse(new InputSource(in));
                } finally {
                    in.close();
                }
            }

            // ContentParser publishes its result through the static contentSection field, which is
            // read right after parsing.
            ResultSet resultSet = ContentParser.contentSection;
            this.newsStyle = resultSet.query;

            // The category is looked up by the app_language string resource, so each translation
            // selects its own set of groups.
            this.newsGroups = resultSet.findCategory(getString(R.string.app_language));

            // The first group whose first row has the bio value main is dropped before the adapter
            // is built, so it never becomes a page.
            for (Group group : (ArrayList<Group>) this.newsGroups.groups) {
                Session profile = group.getSubgroup(0).getRow(0);
                if (profile.bio.equalsIgnoreCase("main")) {
                    this.newsGroups.groups.remove(group);
                    // the list was changed, so the iteration must end here
                    break;
                }
            }
        } catch (Exception ex) {
            // A failure before the groups are found leaves an empty category, so the pager has
            // no pages.
            if (this.newsGroups == null) this.newsGroups = new Category();
            System.out.println(ex);
        }

        this.pagerAdapter = new NewsPagerAdapter(this.D());
        this.viewPager = (ViewPager)this.findViewById(R.id.pager);
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageScrollStateChanged(int arg1) {
            }
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public final void onPageSelected(int position) {
                // Logs the group of the page the user lands on.
                Group group = (Group) newsGroups.groups.get(position);
                logGroupEvent("news_group", position, group);
            }
        });

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) this.findViewById(R.id.tabs);
        tabStrip.setAllCaps(getResources().getBoolean(R.bool.tabs_allcaps));
        tabStrip.setViewPager(this.viewPager);
        tabStrip.setTextSize(DimensionUtils.dpToPx(15));

        Intent intent = this.getIntent();
        // The intent can request a start page, which defaults to 0.
        startPage = intent.getIntExtra("start_page", 0);
        this.viewPager.setCurrentItem(startPage);

        // With one page or none, the tab strip is shrunk to zero size rather than removed, and
        // initial-content logging is turned off so that onResume does not log.
        this.hasMultiplePages = this.newsGroups.groups.size() > 1;
        if (!this.hasMultiplePages) {
            LinearLayout.LayoutParams pagerTabsParams = new LinearLayout.LayoutParams(0, 0);
            tabStrip.setLayoutParams(pagerTabsParams);

            this.logInitialContent = false;
        }

        if (!this.isNetworkAvailable() && savedInstanceState == null) {
            this.showAlert(R.string.app_no_network_alert_title, R.string.app_no_network_alert_text, "app_no_network_alert");
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news, menu);
        this.refreshMenuItem = menu.findItem(R.id.menu_refresh);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Logs the page showing at the first resume only once; clearing the flag stops later
        // resumes from repeating it.
        if (this.hasMultiplePages && this.logInitialContent) {
            int position = this.viewPager.getCurrentItem();
            Group group = (Group) this.newsGroups.groups.get(position);
            logGroupEvent("news_group", position, group);
            this.logInitialContent = false;
        }
    }

    /**
     * Turns each group into a page, with page positions mapping directly to indexes in
     * newsGroups.groups.
     */
    public final class NewsPagerAdapter extends FragmentPagerAdapter {
        public final FragmentManager fragmentManager;

        public NewsPagerAdapter(FragmentManager fm) {
            super(fm, 0);
            this.fragmentManager = fm;
        }

        @Override
        public final androidx.fragment.app.Fragment getItem(int position) {
            // Each page gets its group's first row as a Parcelable under news_config and the style
            // under news_style, which are the keys NewsListFragment reads back.
            Group config = (Group) NewsActivity.this.newsGroups.groups.get(position);
            Session profile = config.getSubgroup(0).getRow(0);
            String newsStyle = NewsActivity.this.newsStyle;
            NewsListFragment fragment = new NewsListFragment();
            Bundle intent = new Bundle();
            intent.putParcelable("news_config", profile);
            intent.putString("news_style", newsStyle);
            fragment.Y(intent);
            return fragment;
        }

        @Override
        public final int getCount() {
            return NewsActivity.this.newsGroups.groups.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            Group group = (Group) NewsActivity.this.newsGroups.groups.get(position);
            return group.label;
        }
    }
}
