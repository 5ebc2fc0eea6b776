/*
 * Lists Event2 titles as bar items, one row per event in the given list order, recycling row views
 * through an ItemHolder tag.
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

import java.util.List;

public class MapBarListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Event2> mEvents;

	private final LayoutInflater mInflater;

	public MapBarListAdapter(Context context, List<Event2> events) {
		// Prepare
		mContext = context;
		mEvents = events;

		// Construct layout inflator
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Calls size directly, so the event list must be non-null here.
	 */
	public int getCount() {
		return mEvents.size();
	}

	/**
	 * Positions at or past the end return null instead of throwing.
	 */
	public Object getItem(int position) {
		if(position < mEvents.size())
			return mEvents.get(position);
		else
			return null;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			convertView = mInflater.inflate(R.layout.list_map_bar_item, parent, false);

			holder.title = (TextView)convertView.findViewById(R.id.bar_item_title);

			convertView.setTag(holder);

		}
		else {
			holder = (ItemHolder)convertView.getTag();
		}


		// Each row shows only the event's title.
		Event2 e = (Event2)getItem(position);

		holder.title.setText(e.title);

		return convertView;

	}


	public final class ItemHolder {
		public TextView title;
	}
}
