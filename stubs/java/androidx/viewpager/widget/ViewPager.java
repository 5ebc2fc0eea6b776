// Stand-in for AndroidX ViewPager: a ViewGroup that keeps the adapter's pages around the current
// one (page i is laid out at i widths and the pager scrolled to the current page, so only that
// page shows), follows adapter changes and tells page listeners about a newly selected page.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * No touch handling is overridden, so swiping does not change pages as it does in the library;
 * only setCurrentItem and adapter changes move the pager.
 */
public class ViewPager extends ViewGroup {
    public PagerAdapter adapter;
    public int current;
    public int offscreenLimit = 1;
    /** The pages made so far: their adapter objects and positions. */
    public final ArrayList<Page> pages = new ArrayList<>();
    public final ArrayList<OnPageChangeListener> listeners = new ArrayList<>();
    public final AdapterObserver observer = new AdapterObserver(this);

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
            adapter.startUpdate(this);
            for (Page page : pages) {
                adapter.destroyItem(this, page.position, page.object);
            }
            adapter.finishUpdate(this);
            pages.clear();
            scrollTo(0, 0);
        }
        adapter = newAdapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored: this stub always jumps straight to the page, where the library
     * animates the scroll when it is true.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != current;
        current = item;
        populate();
        scrollTo(current * getWidth(), 0);
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
                // No onPageScrollStateChanged call is ever made here, while the library reports
                // dragging, settling and idle states to its listeners.
                listener.onPageScrolled(item, 0.0F, 0);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenLimit = Math.max(1, limit);
        populate();
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    /** Makes the pages within the offscreen limit of the current one and drops the rest. */
    public void populate() {
        if (adapter == null) {
            return;
        }
        // The library throws IllegalStateException when the count changed without
        // notifyDataSetChanged; this stub reads the count afresh with no such check.
        int count = adapter.getCount();
        adapter.startUpdate(this);
        int first = Math.max(0, current - offscreenLimit);
        int last = Math.min(count - 1, current + offscreenLimit);
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            if (page.position < first || page.position > last) {
                pages.remove(i);
                adapter.destroyItem(this, page.position, page.object);
            }
        }
        Page primary = null;
        for (int position = first; position <= last; position++) {
            Page page = find(position);
            if (page == null) {
                page = new Page(adapter.instantiateItem(this, position), position);
                pages.add(page);
            }
            if (position == current) {
                primary = page;
            }
        }
        if (primary != null) {
            adapter.setPrimaryItem(this, current, primary.object);
        }
        adapter.finishUpdate(this);
        requestLayout();
    }

    public Page find(int position) {
        for (Page page : pages) {
            if (page.position == position) {
                return page;
            }
        }
        return null;
    }

    /** The adapter's data changed: pages move, go, or stay as getItemPosition says. */
    public void dataSetChanged() {
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (int i = pages.size() - 1; i >= 0; i--) {
            Page page = pages.get(i);
            int position = adapter.getItemPosition(page.object);
            if (position == PagerAdapter.POSITION_NONE || page.position >= count) {
                pages.remove(i);
                adapter.destroyItem(this, page.position, page.object);
            } else if (position != PagerAdapter.POSITION_UNCHANGED) {
                // Unlike the library, current does not follow the current page to its new
                // position; the pager stays at the same index, clamped below.
                page.position = position;
            }
        }
        adapter.finishUpdate(this);
        current = Math.max(0, Math.min(current, count - 1));
        populate();
    }

    /** The position of the page a child view shows, or -1. */
    public int positionOf(View child) {
        for (Page page : pages) {
            if (adapter.isViewFromObject(child, page.object)) {
                return page.position;
            }
        }
        return -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = positionOf(child);
            int left = (position < 0 ? current : position) * width + getPaddingLeft();
            child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        scrollTo(current * width, 0);
    }

    /** One page: the adapter's object and its position. */
    public static final class Page {
        public final Object object;
        public int position;

        public Page(Object object, int position) {
            this.object = object;
            this.position = position;
        }
    }

    /** Hands adapter changes to the pager. */
    public static final class AdapterObserver extends DataSetObserver {
        public final ViewPager pager;

        public AdapterObserver(ViewPager pager) {
            this.pager = pager;
        }

        @Override
        public void onChanged() {
            pager.dataSetChanged();
        }
    }

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
