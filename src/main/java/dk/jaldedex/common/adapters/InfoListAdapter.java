/*
 * Shows the rows of a Group as one flat list under sticky headers, one header per Section, with
 * each row showing a Session title. The header id is the section index, so all rows of a section
 * share one header whose text is that section's header field. Flat positions map to sections by
 * subtracting section row counts in order, and the index within the section drives alternating row
 * backgrounds. reload replaces the Group and notifies attached views.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import adapter.StickyHeaderAdapter;

import dk.jaldedex.common.R;

import app.model.Group;
import app.model.Section;
import app.model.Session;

import app.util.ListUtils;

public class InfoListAdapter extends BaseAdapter implements StickyHeaderAdapter {

	private Context mContext;
	private Group mData;

	private final LayoutInflater mInflater;

	public InfoListAdapter(Context context, Group data) {
		// Prepare
		mContext = context;
		mData = data;

		// Construct layout inflator
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * A null Group counts as an empty list.
	 */
	public int getCount() {
		int c = 0;
		if(mData != null) {
			for(Section s : mData.subgroups)
				c += s.rows.size();
		}
		return c;
	}

	public long getHeaderId(int position) {
		return getSectionId(position);
	}

	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;

		if (convertView == null) {
			holder = new HeaderHolder();

			convertView = mInflater.inflate(R.layout.list_header, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.header_title);

			convertView.setTag(holder);

		}
		else {
			holder = (HeaderHolder)convertView.getTag();
		}

		Section s = (Section)getSection(position);
		holder.title.setText(s.header);

		return convertView;

	}

	/**
	 * Example: sections of 3 and 2 rows, position 4 becomes 1 after skipping the first section and
	 * returns row 1 of the second; a position past all rows returns null.
	 */
	public Object getItem(int position) {

		for(Section s : mData.subgroups) {
			int c = s.rows.size();
			if(position < c) {
				return s.rows.get(position);
			}
			else {
				position -= c;
			}
		}
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public Section getSection(int position) {
		int sectionIdx = getSectionId(position);
		return mData.getSubgroup(sectionIdx);
	}

	/**
	 * Returns the index of the section holding the flat position; positions past the last row give
	 * 0.
	 */
	public int getSectionId(int position) {
		for(int i = 0; i < mData.subgroups.size(); i++) {
			int c = mData.getSubgroup(i).rows.size();
			if(position < c) {
				return i;
			}
			else {
				position -= c;
			}
		}
		return 0;
	}

	/**
	 * Returns the position relative to its section's start, e.g. with sections of 3 and 2 rows,
	 * flat position 4 yields 1; positions past the end give 0.
	 */
	public long getSectionItemId(int position) {
		for(Section s : mData.subgroups) {
			int c = s.rows.size();
			if(position < c) {
				return position;
			}
			else {
				position -= c;
			}
		}
		return 0L;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			convertView = mInflater.inflate(R.layout.list_menu_item, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.menu_item_title);

			convertView.setTag(holder);

		}
		else {
			holder = (ItemHolder)convertView.getTag();
		}


		Session data = (Session)getItem(position);

		long sectionalIndex = getSectionItemId(position);
		// Striping uses the in-section index, so it restarts at every header: indices 1 and 3 get
		// item_bg_even, indices 0 and 2 get item_bg_odd.
		if(sectionalIndex%2 > 0) {
			ListUtils.setAlternatingBackground(mContext, R.color.item_bg_even, convertView);
		}
		else {
			ListUtils.setAlternatingBackground(mContext, R.color.item_bg_odd, convertView);
		}

		holder.title.setText(data.title);

		return convertView;

	}


	/**
	 * A null Group sends notifyDataSetInvalidated; any other Group sends notifyDataSetChanged.
	 */
	public void reload(Group data) {

		mData = data;

		if (mData != null) {
			notifyDataSetChanged();
		}
		else {
			notifyDataSetInvalidated();
		}
	}

	public final class HeaderHolder {
		public TextView title;
	}

	public final class ItemHolder {
		public TextView title;
	}
}
