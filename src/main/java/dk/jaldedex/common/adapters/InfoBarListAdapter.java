/*
 * Flattens the rows of every Section in a Group into one list of bar items, each showing a Session
 * title. A flat position is mapped to its section by walking the subgroups in order and
 * subtracting each section's row count until the position falls inside one. getItem, getSectionId
 * and getSectionItemId each repeat that walk to return the row, the section index, or the index
 * within the section.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.jaldedex.common.R;

import app.model.Group;
import app.model.Section;
import app.model.Session;

public class InfoBarListAdapter extends BaseAdapter {

	private Context mContext;
	private Group mData;

	private final LayoutInflater mInflater;

	public InfoBarListAdapter(Context context, Group data) {
		// Prepare
		mContext = context;
		mData = data;

		// Construct layout inflator
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		int c = 0;
		for(Section s : mData.subgroups)
			c += s.rows.size();
		return c;
	}

	/**
	 * Example: sections of 3 and 2 rows, position 4 is not below 3, so it becomes 1, which is
	 * below 2 and returns row 1 of the second section; a position past all rows returns null.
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
	 * A position past the last row falls back to section index 0.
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
		HeaderHolder holder;

		if (convertView == null) {
			holder = new HeaderHolder();

			convertView = mInflater.inflate(R.layout.list_info_bar_item, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.bar_item_title);
			convertView.setTag(holder);

		}
		else {
			holder = (HeaderHolder)convertView.getTag();
		}


		// Rows are cast to Session, so every section's rows must hold Session objects.
		Session data = (Session)getItem(position);

		holder.title.setText(data.title);

		return convertView;

	}


	public final class HeaderHolder {
		public TextView title;
	}

}
