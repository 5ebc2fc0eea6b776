/*
 * Shows the groups of the info category as tabbed, swipeable pages, with one list fragment per
 * group. The category comes either from local XML parsed in onCreate or, when an info_data_url
 * extra is given, from a FeedLoader; on that path the pager starts empty and is refreshed in
 * onLoadFinished. The pager adapter reads infoData on every call, so replacing that field and then
 * calling reloadFragments is how new data reaches the pages. The tab strip is collapsed while
 * there is at most one group and restored once loaded data has more.
 */
package dk.jaldedex.common.activities;

import loader.Loader;

import loadermanager.LoaderProvider;

import app.model.AppConfig;
import app.model.Category;
import app.model.ContentParser;
import app.model.FeedLoader;
import app.model.Group;
import app.model.ResultSet;

import app.ui.BaseActivity;
import app.ui.BaseActivity2;
import app.ui.InfoListFragment;

import app.util.DimensionUtils;

import app.util.StringUtils;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;

import dk.jaldedex.common.R;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class InfoActivity extends BaseActivity2 implements LoaderProvider.LoaderCallbacks
{
    public ViewPager viewPager;

    public boolean hasMultiplePages;

    public Category infoData;

    public String dataUrl;

    public InfoPagerAdapter pagerAdapter;

    /**
     * Saved only when the tabs are collapsed in onCreate, so that onLoadFinished can restore them;
     * it is set to null once restored.
     */
    private ViewGroup.LayoutParams tabsLayoutParams;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_info);

        setTitleIfEmpty(R.string.info_title);

        dataUrl = getIntent().getStringExtra("info_data_url");

        if (StringUtils.isEmpty(dataUrl))
        {
            try
            {
                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser parser = factory.newSAXParser();
                XMLReader xmlreader = parser.getXMLReader();

                ContentParser contentParser = new ContentParser();
                xmlreader.setContentHandler(contentParser);

                // The extra key is literally info_data.xml, and its value names the file to read;
                // without it, info_data.xml is used.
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
                    // Falls back to a raw resource named after the file without its extension; for
                    // example, about.xml looks up raw/about. getIdentifier returns 0 when no such
                    // resource exists, which leads to R.raw.info_data. A name without a dot makes
                    // substring throw, and the catch below then yields an empty category.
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

                // Reads the category from the parser's static result. Any exception in this block
                // leaves an empty category rather than ending the activity.
                infoData = ContentParser.contentSection.findCategory(getString(R.string.info_section));
            }
            catch (Exception e)
            {
                infoData = new Category();
                System.out.println(e);
            }
        }
        else
        {
            // Start empty until the loader delivers the data
            infoData = new Category();
            // Uses loader id 0 with no arguments; the callbacks below create the FeedLoader and
            // receive its ResultSet.
            LoaderProvider.of(this).initLoader(0, null, this);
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
                        InfoActivity.this.infoData.groups.get(position));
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
        viewPager.setCurrentItem(startPage);

        // On the URL path, infoData is still empty at this point, so the tabs always start
        // collapsed and their layout params are kept for onLoadFinished.
        hasMultiplePages = infoData.groups.size() > 1;
        if (!hasMultiplePages)
        {
            // disable tab view and ignore first content event
            tabsLayoutParams = tabs.getLayoutParams();
            tabs.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            logInitialContent = false;
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        // Logs the initial page once, only when tabs are shown. logInitialContent is not declared
        // in this class and is cleared after this first log.
        if (hasMultiplePages && logInitialContent)
        {
            final int position = viewPager.getCurrentItem();
            BaseActivity.logGroupEvent("info_group", position, infoData.groups.get(position));
            logInitialContent = false;
        }
    }

    @Override
    public final void onLoaderReset(final Loader loader)
    {
        pagerAdapter.reloadFragments();
    }

    @Override
    public final Loader onCreateLoader(final int id)
    {
        showProgress(getString(R.string.info_loading_info));
        return new FeedLoader(InfoActivity.this, dataUrl);
    }

    @Override
    public final void onLoadFinished(final Loader loader, final Object data)
    {
        ResultSet results = (ResultSet)data;
        // Loaded data replaces infoData only when its info category has at least one group;
        // otherwise the current pages stay. The progress indicator is dismissed with 250 in either
        // case.
        if (null != results && results.findCategory(getString(R.string.info_section)).groups.size() > 0)
        {
            infoData = results.findCategory(getString(R.string.info_section));
            pagerAdapter.reloadFragments();

            hasMultiplePages = infoData.groups.size() > 1;
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.infoTabStrip);
            // Tabs come back only if they were collapsed earlier and the new data has more than
            // one group.
            if (hasMultiplePages && tabsLayoutParams != null)
            {
                tabs.setLayoutParams(tabsLayoutParams);
                tabsLayoutParams = null;
            }
            tabs.notifyDataSetChanged();
        }

        dismissProgress(250);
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
            // FragmentPagerAdapter calls this only when no fragment with the page's tag exists
            // yet. Each new page receives its group and position as arguments.
            Group group = infoData.groups.get(position);
            Fragment fragment = new InfoListFragment();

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

        public final void reloadFragments()
        {
            // Pages already shown reload their group; notifyDataSetChanged adds the pages of new
            // groups (on the URL path the pager starts with none).
            for (int i = 0; i < infoData.groups.size(); i++)
            {
                // android:switcher:<pager id>:<position> is the tag FragmentPagerAdapter gives its
                // fragments by default, so this finds pages already created and skips those that
                // are not.
                InfoListFragment fragment = (InfoListFragment)getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + i);
                Group group = infoData.groups.get(i);
                if (fragment != null && fragment.adapter != null) fragment.adapter.reload(group);
            }
            notifyDataSetChanged();
        }
    }
}
