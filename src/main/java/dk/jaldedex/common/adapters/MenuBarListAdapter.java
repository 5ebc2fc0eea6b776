/*
 * Lists the organizer rows of one Event2 as bar items, each showing a Session title. Count and
 * items come straight from mData.organizer.rows, and getItem returns null past the end.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.jaldedex.common.R;

import app.model.Event2;
import app.model.Session;

public class MenuBarListAdapter extends BaseAdapter {

	private Context mContext;
	private Event2 mData;

	private final LayoutInflater mInflater;

	public MenuBarListAdapter(Context context, Event2 data) {
		// Prepare
		mContext = context;
		mData = data;

		// Construct layout inflator
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Reads mData.organizer directly, so both must be non-null.
	 */
	public int getCount() {
		return mData.organizer.rows.size();
	}

	public Object getItem(int position) {
		if(position < mData.organizer.rows.size())
			return mData.organizer.getRow(position);
		
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			convertView = mInflater.inflate(R.layout.list_menubar_item, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.bar_item_title);
			convertView.setTag(holder);

		}
		else {
			holder = (ItemHolder)convertView.getTag();
		}


		// Organizer rows are cast to Session, so they must hold Session objects.
		Session i = (Session)getItem(position);

		holder.title.setText(i.title);

		return convertView;

	}


	public final class ItemHolder {
		public TextView title;
	}
}
