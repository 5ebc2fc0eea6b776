/*
 * Flattens a Group's sections into one scrolling list with a sticky header per section, where each
 * row shows a Session's company, title and local title. Every position-based method walks
 * mData.subgroups in order, adding up row counts until the position falls inside a section, so
 * getCount, getItem, getSectionId and getSectionItemId must all keep that same order. getHeaderId
 * returns the section index, which groups rows under the title that getHeaderView draws. getView
 * and isEnabled then look up the Session for the same position. Rows whose fallbackCode is empty
 * are shown without a chevron and can't be selected.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import adapter.StickyHeaderAdapter;

import app.model.Group;
import app.model.Session;
import app.model.Section;

import app.util.ListUtils;

public class ProgramListAdapter extends BaseAdapter implements StickyHeaderAdapter {

    Context mContext;
    /**
     * Read on every call rather than cached, so counts and lookups always follow the current
     * subgroups and rows.
     */
    Group mData;

    private final LayoutInflater mInflater;

    public ProgramListAdapter(final Context context, final Group data) {
        this.mContext = context;
        mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    /**
     * Returning false makes the list ask isEnabled for each row, which is how rows without a
     * fallbackCode become unselectable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // Counts only rows; section headers come from the sticky-header callbacks and take no
        // position of their own.
        int size = 0;
        for (Section subgort : mData.subgroups) {
            size += subgort.rows.size();
        }
        return size;
    }

    @Override
    public long getHeaderId(final int position) {
        return getSectionId(position);
    }

    @Override
    public View getHeaderView(final int position, View convertView, final ViewGroup parent) {
        final SectionHeaderHolder holder;
        if (convertView == null) {
            holder = new SectionHeaderHolder();
            convertView = mInflater.inflate(R.layout.list_item_section_header, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.section_header_title);
            convertView.setTag(holder);
        } else {
            holder = (SectionHeaderHolder) convertView.getTag();
        }

        // Shows the header of the section that contains this position.
        holder.title.setText(getSection(position).header);

        return convertView;
    }

    @Override
    public Object getItem(final int position) {

        int countTotal = 0;
        for (Section subgrp : mData.subgroups) {
            int count = subgrp.rows.size();
            // Example: with sections of 3 and 2 rows, position 4 fails 4 < 3, then passes 4 < 5
            // and returns row 4 - 3 = 1 of the second section.
            if (position < countTotal + count) {
                return subgrp.rows.get(position - countTotal);
            }
            countTotal += count;
        }
        // Positions past the last row give null.
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    public Section getSection(final int position) {
        int id = getSectionId(position);
        return mData.getSubgroup(id);
    }

    /**
     * Returns the index of the section holding the position, or 0 when the position is past the
     * end, so getSection then yields the first section.
     */
    public int getSectionId(final int position) {
        int countTotal = 0;
        for (int i = 0; i < mData.subgroups.size(); i++) {
            Section subgrp = mData.getSubgroup(i);
            int count = subgrp.rows.size();

            if (position < countTotal + count) {
                return i;
            }
            countTotal += count;
        }
        return 0;
    }

    /**
     * Returns the position's index within its own section, so the first row under every header
     * gives 0; out-of-range positions also give 0.
     */
    public long getSectionItemId(final int position) {
        int countTotal = 0;
        for (Section subgrp : mData.subgroups) {
            int count = subgrp.rows.size();

            if (position < countTotal + count) {
                return position - countTotal;
            }
            countTotal += count;
        }
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = mInflater.inflate(R.layout.list_item_program, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.program_title);
            holder.detail = (TextView) convertView.findViewById(R.id.program_detail);
            holder.note = (TextView) convertView.findViewById(R.id.program_note);
            holder.icon = (ImageView) convertView.findViewById(R.id.chevron);

            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Parity restarts in each section, so the first row under every header is grey50 and the
        // rows alternate from there.
        if (getSectionItemId(position) % 2 > 0) {
            ListUtils.setBackgroundColor(mContext, R.color.activity_background, convertView);
        } else {
            ListUtils.setBackgroundColor(mContext, R.color.grey50, convertView);
        }

        final Session feedItem = (Session) getItem(position);

        // The chevron shows only for sessions with a fallbackCode, matching the rows that
        // isEnabled allows.
        if (feedItem.fallbackCode.length() > 0) {
            holder.icon.setVisibility(View.VISIBLE);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Each text is hidden when its string is empty so the row collapses; these strings must
        // not be null, since length() is called on them.
        holder.title.setText(feedItem.company);
        if (feedItem.company.length() > 0) {
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        holder.detail.setText(feedItem.title);
        if (feedItem.title.length() > 0) {
            holder.detail.setVisibility(View.VISIBLE);
        } else {
            holder.detail.setVisibility(View.GONE);
        }

        holder.note.setText(feedItem.localTitle);
        if (feedItem.localTitle.length() > 0) {
            holder.note.setVisibility(View.VISIBLE);
        } else {
            holder.note.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(final int position) {
        // A row is selectable only when its Session has a non-empty fallbackCode.
        final Session feedItem = (Session) getItem(position);
        if (feedItem.fallbackCode.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Caches the row's child views in the view tag so a recycled row skips findViewById.
     */
    public final class ItemHolder {

        public TextView title;
        public TextView detail;
        public TextView note;
        public ImageView icon;
    }

    /**
     * Same caching for the section header's title.
     */
    public final class SectionHeaderHolder {

        public TextView title;
    }
}
