/*
 * Shows the info category for the selected event as tabbed pages, with one InfoBarListFragment per
 * group. The category is parsed from local XML in onCreate and chosen by both the section name and
 * App.getSelectedEventId(). The pager adapter reads infoData on each call, and nothing in this
 * class replaces it after onCreate. With one group or none, the tab strip is collapsed for the
 * life of the activity.
 */
package dk.jaldedex.common.activities;

import app.model.AppConfig;
import app.model.Category;
import app.model.ContentParser;
import app.model.Group;

import app.ui.BaseActivity;
import app.ui.BaseActivity2;
import app.ui.InfoBarListFragment;

import app.util.DimensionUtils;

import app.util.StringUtils;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InfoBarActivity extends BaseActivity2
{
    public ViewPager viewPager;

    public boolean hasMultiplePages;

    public Category infoData;

    public InfoPagerAdapter pagerAdapter;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_info);

        setTitleIfEmpty(R.string.info_title);
        // When this extra is non-empty, no XML is parsed and the category stays empty, so the
        // pager shows no pages.
        String dataUrl = getIntent().getStringExtra("info_data_url");

        if (StringUtils.isEmpty(dataUrl))
        {
            try
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlreader = parser.getXMLReader();

                ContentParser contentParser = new ContentParser();
                xmlreader.setContentHandler(contentParser);

                // The value of the extra keyed info_data.xml names the file to read, with
                // info_data.xml as the default.
                String assetFile = getIntent().getStringExtra("info_data.xml");
                if (assetFile == null)
                {
                    assetFile = "info_data.xml";
                }

                // Prefer a stored copy of the file, else fall back to the bundled resource
                InputSource is = null;
                BufferedInputStream br = AppConfig.openConfigFile(this, assetFile);
                if (null != br)
                {
                    is = new InputSource(br);
                }
                else
                {
                    // Looks up a raw resource named after the file without its extension, or uses
                    // R.raw.info_data when getIdentifier returns 0 for a missing name.
                    int resId = getResources().getIdentifier(assetFile.substring(0, assetFile.lastIndexOf('.')), "raw", getPackageName());
                    if (resId > 0)
                    {
                        InputStream instream = getResources().openRawResource(resId);
                        is = new InputSource(instream);
                    }
                    else
                    {
                        InputStream instream = getResources().openRawResource(R.raw.info_data);
                        is = new InputSource(instream);
                    }
                }
                try
                {
                    xmlreader.parse(is);
                }
                finally
                {
                    is.getByteStream().close();
                }

                // The category is selected by both the section name and the currently selected
                // event id.
                infoData = ContentParser.contentSection.findCategoryIndexed(getString(R.string.info_section), App.getSelectedEventId());
            }
            catch (Exception e)
            {
                // A parse or lookup failure leaves an empty category and therefore no pages.
                infoData = new Category();
                System.out.println(e);
            }
        }
        else
        {
            infoData = new Category();
        }

        pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.infoPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public final void onPageSelected(int position)
            {
                // Logs each page the user moves to, together with its group.
                BaseActivity.logGroupEvent("info_group", position,
                        InfoBarActivity.this.infoData.groups.get(position));
            }

            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
                // pass
            }

            @Override
            public final void onPageScrollStateChanged(int state)
            {
                // pass
            }
        });

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.infoTabStrip);

        tabs.setAllCaps(getResources().getBoolean(R.bool.all_caps_state));
        tabs.setViewPager(viewPager);
        tabs.setTextSize(DimensionUtils.dpToPx(15));
        tabs.setDividerColorResource(R.color.tabstrip_divider);
        tabs.setUnderlineColorResource(R.color.tabstrip_underline);
        tabs.setUnderlineHeight(1);
        tabs.setIndicatorColorResource(R.color.tabstrip_indicator);

        int startPage = getIntent().getIntExtra("start_page", 0);
        // The start_page extra picks the page shown first, 0 by default.
        viewPager.setCurrentItem(startPage);

        hasMultiplePages = infoData.groups.size() > 1;
        // The original layout params are not kept, so the strip stays collapsed from here on.
        if (!hasMultiplePages)
        {
            // disable tab view and ignore first content event
            tabs.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            logInitialContent = false;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Logs the first visible page once when tabs are shown; logInitialContent is not declared
        // in this class and is cleared afterwards.
        if (hasMultiplePages && logInitialContent)
        {
            final int position = viewPager.getCurrentItem();
            BaseActivity.logGroupEvent("info_group", position, infoData.groups.get(position));
            logInitialContent = false;
        }
    }

    public final class InfoPagerAdapter extends FragmentPagerAdapter
    {
        public InfoPagerAdapter(final FragmentManager fm)
        {
            // 0 selects BEHAVIOR_SET_USER_VISIBLE_HINT.
            super(fm, 0);
        }

        @Override
        public final CharSequence getPageTitle(final int position)
        {
            return infoData.groups.get(position).label;
        }

        @Override
        public final Fragment getItem(final int position)
        {
            // Each page fragment receives its group and position as arguments.
            Group group = infoData.groups.get(position);
            Fragment fragment = new InfoBarListFragment();

            Bundle arguments = new Bundle();
            arguments.putParcelable("dk.jaldedex.info_group", group);
            arguments.putInt("dk.jaldedex.info_group_id", position);
            fragment.setArguments(arguments);

            return fragment;
        }

        @Override
        public final int getCount()
        {
            return infoData.groups.size();
        }
    }
}
