/*
 * Presents the AppConfig's items as grid cells labelled with each Waypoint's name, in list order.
 * A cell whose waypoint type equals App's selected event id is drawn with a yellow background and
 * black text. Every other cell gets a red background and white text.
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

import app.util.ListUtils;

import dk.jaldedex.common.data.App;

import app.model.AppConfig;
import app.model.Waypoint;

public class EventSelectListAdapter extends BaseAdapter {

	private Context mContext;

	private AppConfig mConfigData;
	private final LayoutInflater mInflater;
	
	public EventSelectListAdapter(Context context, AppConfig configData) {
		mContext = context;
		mConfigData = configData;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mConfigData.items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null.
		if (position < mConfigData.items.size())
			return mConfigData.items.get(position);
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
		
		EventSelectHolder eventSelectHolder;
		View v;
		
		if (convertView == null) {
			
			eventSelectHolder = new EventSelectHolder();
			// This reuses the event bar's cell layout and label id.
			v = mInflater.inflate(R.layout.grid_cell_eventbar, parent, false);
			eventSelectHolder.label = (TextView) v.findViewById(R.id.container_eventbar_label);
			v.setTag(eventSelectHolder);
			
		} else {
			v = (View) convertView;
			eventSelectHolder = (EventSelectHolder) v.getTag();
		}
			
		// The cast assumes every config item is a Waypoint.
		final Waypoint item = (Waypoint) getItem(position);
		eventSelectHolder.label.setText(item.name);
		
        // Highlight the currently selected event
        if (item.type == App.getSelectedEventId()) {
            // Both branches set the background and the text colour, so a recycled cell never keeps
            // the highlight of the row it showed before.
            eventSelectHolder.label.setBackgroundColor(mContext.getResources().getColor(R.color.holo_yellow));
            ListUtils.setTextColor(mContext, R.color.black, eventSelectHolder.label);
        } else {
            eventSelectHolder.label.setBackgroundColor(mContext.getResources().getColor(R.color.dk_red));
            ListUtils.setTextColor(mContext, R.color.white, eventSelectHolder.label);
        }
			
		return v;
	}

	public final class EventSelectHolder {
		
		public TextView label;
	}
}
