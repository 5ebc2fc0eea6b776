/*
 * Loads a schedule or workout XML file, parses it with SAX into a category of groups and shows one
 * list page per group in a ViewPager with sliding tabs. The file name comes from the intent and is
 * read through AppConfig first, falling back to a bundled raw resource when that returns nothing.
 * If parsing fails or the category is not found, the activity finishes. Page selections are
 * logged, and onResume logs the first visible group once, but only when tabs are shown.
 */
package dk.jaldedex.common.activities;

import dk.jaldedex.common.R;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import androidx.fragment.app.D_2;
import androidx.fragment.app.k_2;
import androidx.fragment.app.z_2;
import androidx.viewpager.widget.ViewPager;

import app.model.AppConfig;
import app.model.Category;
import app.model.ContentParser;
import app.model.Group;
import app.ui.BaseActivity;
import app.ui.BaseActivity2;
import app.ui.ProgramListFragment;
import app.util.DimensionUtils;

import com.astuetz.PagerSlidingTabStrip;

import dk.jaldedex.common.data.App;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ProgramActivity extends BaseActivity2 {
    public Category programData;
    public ViewPager viewPager;
    public ProgramPagerAdapter pagerAdapter;

    /**
     * Set in onCreate; false hides the tabs and suppresses the first-page log in onResume.
     */
    public boolean hasMultipleGroups;

    /**
     * Page count and titles come from programData.groups, so programData must be set before this
     * adapter is attached.
     */
    public final class ProgramPagerAdapter extends D_2 {

        public ProgramPagerAdapter(z_2 fm) {
            super(fm, 0);
        }

        @Override
        public k_2 a(int index) {
            Group group = (Group) programData.groups.get(index);

            ProgramListFragment programListFragment = new ProgramListFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelable("program_group", group);

            programListFragment.Y(arguments);
            return programListFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Group group = (Group) programData.groups.get(position);
            return group.label;
        }

        @Override
        public int getCount() {
            return programData.groups.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_program);

        setTitleIfEmpty(R.string.title_section_program);

        // A non-empty screen_name extra replaces the default screen name.
        String screenNameFromIntent = getIntent().getStringExtra("screen_name");
        if (!TextUtils.isEmpty(screenNameFromIntent)) {
            screenName = screenNameFromIntent;
        }

        try {
            BufferedInputStream stream = null;

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();

            // Do not resolve external entities
            try {
                // Turning off external entities keeps the parser from loading outside files; a
                // parser that rejects these features throws SAXException, which is ignored so
                // parsing still goes ahead.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
                // Parser does not support these features
            }

            ContentParser myXMLReader = new ContentParser();
            xr.setContentHandler(myXMLReader);

            // The file name is carried in an extra whose key is itself program_data.xml, and that
            // name is also the default.
            String dataFile = getIntent().getStringExtra("program_data.xml");

            // Load the schedule data from the XML file
            if (dataFile == null) {
                dataFile = "program_data.xml";
            }

            // A null stream here selects the bundled raw resource below.
            stream = AppConfig.openConfigFile(this, dataFile);

            // Checks if the training data is requested
            if (dataFile.equals("training_data.xml")) {
                setTitle(R.string.title_section_workout);
                if (stream != null) {
                    try {
                        xr.parse(new InputSource(stream));
                    } finally {
                        stream.close();
                    }
                } else {
                    InputStream in = getResources().openRawResource(R.raw.training_data);
                    try {
                        xr.parse(new InputSource(in));
                    } finally {
                        in.close();
                    }
                }
            } else {
                setTitle(R.string.title_section_program);
                if (stream != null) {
                    try {
                        xr.parse(new InputSource(stream));
                    } finally {
                        stream.close();
                    }
                } else {
                    InputStream in = getResources().openRawResource(R.raw.program_data);
                    try {
                        xr.parse(new InputSource(in));
                    } finally {
                        in.close();
                    }
                }
            }

            // Parsing fills the static ContentParser.contentSection; the category is found by the
            // localized time-axis header and the selected event id.
            this.programData = ContentParser.contentSection.findCategoryIndexed(getString(R.string.axis_time_header),
                    App.getSelectedEventId());

        } catch (Exception ex) {
            // Any failure is printed and leaves programData null, so the check below finishes the
            // activity.
            System.out.println(ex);
        }

        // The return keeps the code below from touching a null programData.
        if (this.programData == null) {
            finish();
            return;
        }

        this.pagerAdapter = new ProgramPagerAdapter(D());
        this.viewPager = (ViewPager) findViewById(R.id.pager);
        this.viewPager.setAdapter(this.pagerAdapter);

        this.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int pageIndex) {
            }

            @Override
            public void onPageSelected(int pageIndex) {
                // Logs each group the user moves to.
                Group group = (Group) programData.groups.get(pageIndex);
                BaseActivity.logGroupEvent("schedule_group", pageIndex, group);
            }
        });

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        tabs.setAllCaps(getResources().getBoolean(R.bool.pager_all_caps));
        tabs.setViewPager(this.viewPager);
        // Tab text size is given in pixels, converted from 15 dp.
        tabs.setTextSize(DimensionUtils.dpToPx(15));

        // Update resources
        tabs.setDividerColorResource(R.color.tab_divider);
        tabs.setUnderlineColorResource(R.color.tab_underline);
        tabs.setUnderlineHeight(1);
        tabs.setIndicatorColorResource(R.color.accent);

        // The start_page extra defaults to the first page.
        int start_pos = getIntent().getIntExtra("start_page", 0);
        this.viewPager.setCurrentItem(start_pos);

        this.hasMultipleGroups = this.programData.groups.size() > 1;

        // If we dont have multiple groups we hide the tabs, and that also
        // prevents them from logging

        if (!hasMultipleGroups) {
            // Zero-size layout params hide the tabs, and clearing logInitialContent stops onResume
            // from logging.
            tabs.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            logInitialContent = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs the visible group once, since the flag is then cleared. hasMultipleGroups is only
        // true after onCreate has set up viewPager and programData, because onCreate returns early
        // otherwise.
        if (hasMultipleGroups && logInitialContent) {
            int pageIndex = this.viewPager.getCurrentItem();
            Group group = (Group) this.programData.groups.get(pageIndex);
            BaseActivity.logGroupEvent("schedule_group", pageIndex, group);
            logInitialContent = false;
        }
    }
}
