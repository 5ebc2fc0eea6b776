/*
 * Shows each entry of a Results object as a grid cell labelled with the entry's title, in list
 * order. Recycled cells keep their label in a tag holder, so reused cells skip the view lookup.
 */
package dk.jaldedex.common.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.jaldedex.common.R;

import app.model.ImageLoader;
import app.model.Event2;
import app.model.Results;

public class EventBarListAdapter extends BaseAdapter {

	private static final int TYPE_IMAGE_CELL = 0;
	private static final int TYPE_BAR_CELL = 1;
	
	private Context mContext;

	private Results mData;
	private final LayoutInflater mInflater;
	private ImageLoader mImageLoader;
	
	public EventBarListAdapter(Context context, Results eventBars) {
		mContext = context;
		mData = eventBars;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This call's return value is not kept.
		mContext.getApplicationContext();
		
		mImageLoader = new ImageLoader(100, 100);
	}
	
	@Override
	public int getCount() {
		return mData.entries.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (position < mData.entries.size())
			return mData.entries.get(position);
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		EventBarCellHolder eventBarHolder;
		View v;
		
		if (convertView == null) {
			eventBarHolder = new EventBarCellHolder();
			// The holder caches the label view on the cell's tag, so a recycled convertView only
			// needs its text replaced.
			v = mInflater.inflate(R.layout.grid_cell_eventbar, parent, false);
			eventBarHolder.label = (TextView) v.findViewById(R.id.container_eventbar_label);
			v.setTag(eventBarHolder);
		} else {
			v = (View) convertView;
			eventBarHolder = (EventBarCellHolder) v.getTag();
		}
			
		// The cast assumes every entry in Results is an Event2.
		final Event2 item = (Event2) getItem(position);
		eventBarHolder.label.setText(item.title);
		
		return v;
	}

	public final class EventBarCellHolder {
		
		public TextView label;
	}
}
