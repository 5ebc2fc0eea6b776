/*
 * Lists Participant search results as name and subtitle rows under one sticky divider header.
 * reload swaps the list; a null list leaves the adapter empty and invalidates the view, while a
 * non-null one triggers a normal refresh.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import adapter.StickyHeaderAdapter;

import app.model.Participant;

import java.util.List;

import app.util.ListUtils;

public class SearchProfileListAdapter extends BaseAdapter implements StickyHeaderAdapter {

    protected List<Participant> mData = null;
    protected Context mContext;
    protected final LayoutInflater mInflater;

    public SearchProfileListAdapter(Context context) {
        this.mContext = context;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public long getHeaderId(int position) {
        // A constant id for every row means a single divider heads the whole list.
        return 1;
    }

    @Override
    public View getHeaderView(int position, View v, ViewGroup parent) {
        // The divider binds nothing, so a recycled view is returned as is.
        if (v == null) {
            v = mInflater.inflate(R.layout.list_item_section_divider, parent, false);
        }
        return v;
    }

    @Override
    public Object getItem(int position) {
        // Only called below getCount, which is 0 while the list is null.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_participant, parent, false);
        }


        // Odd positions get activity_background and even ones grey50, so the first row is grey50.
        if (position % 2 > 0) {
            ListUtils.setBackgroundColor(mContext, R.color.activity_background, convertView);
        } else {
            ListUtils.setBackgroundColor(mContext, R.color.grey50, convertView);
        }

        // Name and subtitle views are found on every bind, with no holder.
        Participant item = (Participant) getItem(position);
        ((TextView) convertView.findViewById(R.id.result_name)).setText(item.getFullName());
        ((TextView) convertView.findViewById(R.id.result_club)).setText(item.getSubtitle());

        return convertView;
    }

    /**
     * The null list is stored too, so getCount drops to 0 before the invalidation.
     */
    public void reload(final List<Participant> data) {
        mData = data;
        if (data != null) {
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }
}
