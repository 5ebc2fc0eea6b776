/*
 * Shows a tabbed schedule with one CalendarListFragment page per group of a parsed category.
 * onCreate parses an XML file named by the intent, either the program or the training data. It
 * reads the file from the config store when AppConfig can open it, and from a bundled raw resource
 * otherwise, then looks up the category matching config_id. The adapter and tab strip are built
 * from that category's groups, and the tabs collapse when there are fewer than two.
 */
package app.ui;

import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.fragment.app.D_2;
import androidx.fragment.app.k_2;
import androidx.fragment.app.z_2;
import androidx.viewpager.widget.ViewPager;

import app.model.AppConfig;
import app.model.Category;
import app.model.ContentParser;
import app.model.Group;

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

public final class ProgramActivity2 extends BaseActivity2 {
  public ProgramPagerAdapter adapter;
  public ViewPager pager;
  public Category config;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setupToolbarLayout(R.layout.view_tabbed_content);

    setTitleIfEmpty(R.string.title_program_schedule);
    try {
      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser sp = spf.newSAXParser();
      XMLReader xr = sp.getXMLReader();
      // external entities resolve to nothing
      xr.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
      ContentParser contentHandler = new ContentParser();
      xr.setContentHandler(contentHandler);
      // The extra keyed "program_data.xml" carries the file name; when it is absent, the program
      // schedule is loaded.
      String file_name = this.getIntent().getStringExtra("program_data.xml");
      if (file_name == null) {
        file_name = "program_data.xml";
      }
      // A null stream means no config copy could be opened, so the raw resource bundled for the
      // same schedule is parsed instead.
      BufferedInputStream stream =
          AppConfig.openConfigFile(this, file_name);
      // Only the exact name training_data.xml switches the title and the fallback resource; any
      // other name falls back to program_data.
      if (file_name.equals("training_data.xml")) {
        this.setTitle(R.string.title_training_schedule);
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
        this.setTitle(R.string.title_program_schedule);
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
      config = ContentParser.contentSection.findCategory(getString(R.string.config_id));
    } catch (Exception e) {
      config = new Category();
      System.out.println(e);
    }

    adapter = new ProgramPagerAdapter(D());
    pager = (ViewPager) findViewById(R.id.tabbed_content);
    pager.setAdapter(adapter);

    PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
    tabs.setAllCaps(getResources().getBoolean(R.bool.screen_profile_tabs_allCaps));
    tabs.setViewPager(pager);
    tabs.setTextSize(DimensionUtils.dpToPx(15));

    int startPage = this.getIntent().getIntExtra("start_page", 0);
    pager.setCurrentItem(startPage);

    // With zero or one group, the strip gets zero width and height, leaving only the pager
    // visible.
    if (config.groups.size() < 2) {
      tabs.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
    }
  }

  public final class ProgramPagerAdapter extends D_2 {
    public ProgramPagerAdapter(z_2 fm) {
      super(fm, 0);
    }

    /**
     * Builds the page for a position from the group at that index, passed in the argument bundle
     * under program_group.
     */
    @Override public k_2 a(int position) {
      Group g = config.groups.get(position);
      k_2 fragment = new CalendarListFragment();
      Bundle args = new Bundle();
      args.putParcelable("program_group", g);
      fragment.Y(args);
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
