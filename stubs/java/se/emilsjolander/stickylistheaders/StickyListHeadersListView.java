// Stand-in for StickyListHeadersListView: a FrameLayout around a real ListView whose rows show the
// adapter's header view above each row that starts a new header id; row positions, clicks, the
// empty view and the selection are the inner list's.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import adapter.StickyHeaderAdapter;

/**
 * Draws each adapter header inline above its section's first row and nothing more: unlike the
 * public StickyListHeadersListView, which keeps the current section's header pinned at the top
 * while the list scrolls, no header here ever sticks.
 */
public class StickyListHeadersListView extends FrameLayout {
    public final ListView list;

    public StickyListHeadersListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setId(android.R.id.list);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(StickyHeaderAdapter adapter) {
        list.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
    }

    public ListView getWrappedList() {
        return list;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void setEmptyView(View emptyView) {
        list.setEmptyView(emptyView);
    }

    public void setSelection(int position) {
        list.setSelection(position);
    }

    public int getLastVisiblePosition() {
        return list.getLastVisiblePosition();
    }

    /** Whether the inner list can scroll (a pull-to-refresh parent asks this). */
    @Override
    public boolean canScrollVertically(int direction) {
        return list.canScrollVertically(direction);
    }

    /** Redraws the rows. */
    public void h() {
        list.invalidateViews();
    }

    /** Wraps the caller's adapter: same rows, with the header view put above a new section's first row. */
    public static final class HeaderAdapter extends BaseAdapter {
        public final StickyHeaderAdapter inner;

        public HeaderAdapter(StickyHeaderAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new ChangeObserver(this));
        }

        public boolean startsSection(int position) {
            return position == 0 || inner.getHeaderId(position) != inner.getHeaderId(position - 1);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            return inner.getItemViewType(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowView row = convertView instanceof RowView ? (RowView) convertView : new RowView(parent.getContext());
            View item = inner.getView(position, row.item, parent);
            View header = null;
            if (startsSection(position)) {
                header = inner.getHeaderView(position, row.header, row);
            }
            row.show(header, item);
            return row;
        }
    }

    /** A row: the optional header view above the item view. */
    public static final class RowView extends LinearLayout {
        public View header;
        public View item;

        public RowView(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        public void show(View newHeader, View newItem) {
            removeAllViews();
            header = newHeader == null ? header : newHeader;
            item = newItem;
            if (newHeader != null) {
                add(newHeader);
            }
            add(newItem);
        }

        /** Adds a view, keeping the height its layout asked for. */
        public void add(View view) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            ViewGroup.LayoutParams params = view.getLayoutParams();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, params == null ? LayoutParams.WRAP_CONTENT : params.height));
        }
    }

    /** Passes the caller's adapter changes on to the list. */
    public static final class ChangeObserver extends DataSetObserver {
        public final BaseAdapter wrapper;

        public ChangeObserver(BaseAdapter wrapper) {
            this.wrapper = wrapper;
        }

        @Override
        public void onChanged() {
            wrapper.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            wrapper.notifyDataSetInvalidated();
        }
    }
}
