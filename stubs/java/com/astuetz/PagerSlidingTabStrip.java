// Stand-in for PagerSlidingTabStrip: a scrolling row with one tab per page title of the pager's
// adapter; tapping a tab selects its page, the selected tab is underlined by the indicator.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Builds one text tab per page title of the pager's adapter and draws an indicator under the
 * selected tab. setViewPager must be called first, because notifyDataSetChanged reads the pager's
 * adapter.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    public final LinearLayout tabs;
    public ViewPager pager;
    public final PageListener pageListener = new PageListener(this);
    public boolean allCaps = true;
    public int textSize;
    public int dividerColor = 0x1A000000;
    public int indicatorColor = 0xFF666666;
    public int underlineColor = 0x1A000000;
    public int underlineHeight;
    public int indicatorHeight;
    public final Paint paint = new Paint();

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        textSize = (int) (12 * getResources().getDisplayMetrics().scaledDensity);
        underlineHeight = (int) (2 * density);
        indicatorHeight = (int) (8 * density);
    }

    public void setViewPager(ViewPager viewPager) {
        if (pager != null) {
            pager.removeOnPageChangeListener(pageListener);
        }
        pager = viewPager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        tabs.removeAllViews();
        int count = pager.getAdapter().getCount();
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = pager.getAdapter().getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setFocusable(true);
            tab.setOnClickListener(new TabClickListener(this, i));
            tabs.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabs();
    }

    public void updateTabs() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView tab = (TextView) tabs.getChildAt(i);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setAllCaps(allCaps);
            tab.setSelected(pager != null && i == pager.getCurrentItem());
        }
        invalidate();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabs();
    }

    /** Text size in pixels. */
    public void setTextSize(int textSizePx) {
        this.textSize = textSizePx;
        updateTabs();
    }

    public void setDividerColorResource(int resId) {
        dividerColor = getResources().getColor(resId, null);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        indicatorColor = getResources().getColor(resId, null);
        invalidate();
    }

    public void setUnderlineColorResource(int resId) {
        underlineColor = getResources().getColor(resId, null);
        invalidate();
    }

    public void setUnderlineHeight(int heightPx) {
        underlineHeight = heightPx;
        invalidate();
    }

    /** Draws the underline, the dividers between tabs and the indicator under the selected tab. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int height = getHeight();
        paint.setColor(underlineColor);
        canvas.drawRect(0, height - underlineHeight, tabs.getWidth(), height, paint);
        paint.setColor(dividerColor);
        for (int i = 0; i < tabs.getChildCount() - 1; i++) {
            View tab = tabs.getChildAt(i);
            canvas.drawRect(tab.getRight(), height / 4, tab.getRight() + 1, height - height / 4, paint);
        }
        if (pager != null && pager.getCurrentItem() < tabs.getChildCount()) {
            View selected = tabs.getChildAt(pager.getCurrentItem());
            paint.setColor(indicatorColor);
            canvas.drawRect(selected.getLeft(), height - indicatorHeight, selected.getRight(), height, paint);
        }
    }

    /** Follows the pager: marks the selected tab and scrolls it into view. */
    public static final class PageListener implements ViewPager.OnPageChangeListener {
        public final PagerSlidingTabStrip strip;

        public PageListener(PagerSlidingTabStrip strip) {
            this.strip = strip;
        }

        /**
         * This is empty in this stub, so the indicator jumps to a tab when it is selected. The
         * library's strip instead slides the indicator along with the swipe offset.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            strip.updateTabs();
            if (position < strip.tabs.getChildCount()) {
                strip.smoothScrollTo(strip.tabs.getChildAt(position).getLeft(), 0);
            }
        }

        /**
         * This is empty here. The library's strip scrolls the current tab into view once the pager
         * goes idle.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /** A tap on a tab selects its page. */
    public static final class TabClickListener implements View.OnClickListener {
        public final PagerSlidingTabStrip strip;
        public final int position;

        public TabClickListener(PagerSlidingTabStrip strip, int position) {
            this.strip = strip;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            strip.pager.setCurrentItem(position);
        }
    }
}
