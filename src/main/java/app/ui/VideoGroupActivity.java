/*
 * Shows a tabbed pager of video items, with one VideoItemFragment per group of a category.
 * onCreate takes the category from the intent, or else parses video_data.xml from the config store
 * or the bundled raw resource and looks it up by config_id. Page selections are logged as group
 * events, and onResume logs the first visible page once, but only when there are several groups.
 * Play taps reach the activity, which checks for a network and then forwards them to the fragment
 * on the current page.
 */
package app.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.D_2;
import androidx.fragment.app.k_2;
import androidx.fragment.app.z_2;
import androidx.viewpager.widget.ViewPager;

import app.model.AppConfig;
import app.model.Category;
import app.model.ContentParser;
import app.model.Group;
import app.model.Session;
import app.model.Section;

import com.astuetz.PagerSlidingTabStrip;

import app.util.DimensionUtils;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import dk.jaldedex.common.R;

public final class VideoGroupActivity extends BaseActivity2
    implements MediaPlayer.OnVideoSizeChangedListener {
  public VideoGroupPagerAdapter adapter;
  public ViewPager pager;
  public Category config;
  /**
   * Decides both whether the tab strip is shown and whether onResume logs the initial page.
   */
  public boolean multipleGroups;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setupToolbarLayout(R.layout.view_tabbed_content);
    setTitleIfEmpty(R.string.video_title);
    // A category passed in the intent skips parsing entirely.
    config = getIntent().getParcelableExtra("dk.jaldedex.video-config");
    if (config == null) {
      try {
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        XMLReader xr = sp.getXMLReader();
        // external entities resolve to nothing
        xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        ContentParser contentHandler = new ContentParser();
        xr.setContentHandler(contentHandler);
        final String file_name = "video_data.xml";
        BufferedInputStream stream =
            AppConfig.openConfigFile(this, file_name);
        if (stream != null) {
          try {
            xr.parse(new InputSource(stream));
          } finally {
            stream.close();
          }
        } else {
          InputStream in = getResources().openRawResource(R.raw.video_data);
          try {
            xr.parse(new InputSource(in));
          } finally {
            in.close();
          }
        }
      } catch (Exception e) {
        System.out.println(e);
      }
      // Runs even when parsing failed, so the category then comes from whatever
      // ContentParser.contentSection holds at that moment.
      config = ContentParser.contentSection.findCategory(getString(R.string.config_id));
    }

    adapter = new VideoGroupPagerAdapter(D());
    pager = (ViewPager) findViewById(R.id.tabbed_content);
    pager.setAdapter(adapter);
    // Logs the group at each newly selected page index, together with that index.
    pager.addOnPageChangeListener(
        new ViewPager.SimpleOnPageChangeListener() {
          @Override public void onPageScrollStateChanged(int i) {}

          @Override public void onPageSelected(int i) {
            BaseActivity.logGroupEvent("video_group", i, config.groups.get(i));
          }

          @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        });
    PagerSlidingTabStrip tabs =
        (PagerSlidingTabStrip) findViewById(R.id.tabs);
    tabs.setAllCaps(getResources().getBoolean(R.bool.screen_profile_tabs_allCaps));
    tabs.setViewPager(pager);
    tabs.setTextSize(DimensionUtils.dpToPx(15));
    tabs.setDividerColorResource(R.color.tab_divider);
    tabs.setUnderlineColorResource(R.color.tab_underline);
    tabs.setUnderlineHeight(1);
    tabs.setIndicatorColorResource(R.color.tab_indicator);

    int startPage = getIntent().getIntExtra("start_page", 0);
    pager.setCurrentItem(startPage);

    // With a single group, the strip is collapsed and logInitialContent is cleared, so onResume
    // logs nothing.
    multipleGroups = config.groups.size() > 1;
    if (!multipleGroups) {
      tabs.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
      logInitialContent = false;
    }
  }

  @Override public void onResume() {
    super.onResume();
    // Logs the page shown at the first resume once, then clears the flag so later resumes do not
    // repeat it.
    if (multipleGroups && logInitialContent) {
      int position = pager.getCurrentItem();
      BaseActivity.logGroupEvent("video_group", position, config.groups.get(position));
      logInitialContent = false;
    }
  }

  /**
   * Handles play taps. With a network, the current page's fragment handles the click; without one,
   * a no-network alert is shown instead.
   */
  public void onVideoPlayClick(View view) {
    if (this.isNetworkAvailable()) {
      VideoGroupPagerAdapter adapter = this.adapter;
      ViewPager pager = this.pager;
      // tag under which the pager adapter registers the fragment of the current page
      String tag = "android:switcher:" + pager.getId() + ":" + pager.getCurrentItem();

      // The fragment registered under that tag handles the click; a null result drops the click
      // without any message.
      VideoItemFragment video = (VideoItemFragment)adapter.fragmentManager.B(tag);
      if (video != null) {
        video.onVideoPlayClick(view);
      }
    } else {
      this.showAlert(R.string.video_no_network_title, R.string.video_no_network_message, "app_no_network_alert");
    }
  }

  @Override public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    Log.d("DEBUG", "onVideoSizeChanged called");
  }

  public final class VideoGroupPagerAdapter extends D_2 {
    /**
     * Kept so that onVideoPlayClick can look up the fragment of the current page.
     */
    public final z_2 fragmentManager;

    public VideoGroupPagerAdapter(z_2 fm) {
      super(fm, 0);
      this.fragmentManager = fm;
    }

    /**
     * Each page shows only the first row of its group's first subgroup, passed as a parcelable
     * under dk.jaldedex.video_data.
     */
    @Override public k_2 a(int position) {
      Group group = config.groups.get(position);
      Section subgroup = group.getSubgroup(0);
      Session session = subgroup.getRow(0);
      k_2 fragment = new VideoItemFragment();
      Bundle bundle = new Bundle();
      bundle.putParcelable("dk.jaldedex.video_data", session);
      fragment.Y(bundle);
      return fragment;
    }

    @Override public int getCount() {
      return config.groups.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return config.groups.get(position).label;
    }
  }
}
