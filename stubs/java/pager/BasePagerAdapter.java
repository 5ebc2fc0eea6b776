// Stand-in for AndroidX PagerAdapter under another name; PagerAdapter does the work.
package pager;

public abstract class BasePagerAdapter extends androidx.viewpager.widget.PagerAdapter {
}
