/*
 * Shows Event2 items on the home screen under sticky month-and-year headers. The first row uses a
 * large layout and every other row a standard one. Each row shows the title, summary, distinct
 * session names and formatted date. It also shows an image loaded from the event's website field,
 * with a placeholder fallback. reload replaces the list and refreshes the view or, for null data,
 * invalidates it.
 */
package dk.jaldedex.common.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dk.jaldedex.common.R;

import adapter.StickyHeaderAdapter;

import app.util.DateUtils;

import java.util.List;

import app.model.ImageLoader;
import app.model.Event2;

public class HomeCalendarAdapter extends BaseAdapter implements StickyHeaderAdapter {

	/**
	 * These two types match getViewTypeCount, so recycled large and standard rows are not swapped
	 * between layouts.
	 */
	private static final int CALENDAR_ITEM_LARGE = 0;
	private static final int CALENDAR_ITEM_STANDARD = 1;
	
	private final LayoutInflater mInflater;

	private List<Event2> mData;
	private ImageLoader mImageLoader;
	
	public HomeCalendarAdapter(Context context, List<Event2> events) {
		mData = events;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// This call's return value is not kept.
		context.getApplicationContext();
		
		mImageLoader = new ImageLoader(R.drawable.ph_place_list, 360, 240);
	}

	@Override
	public int getCount() {
		if (mData != null)
			return mData.size();
		else
			return 0;
	}

	@Override
	public long getHeaderId(int position) {
		
		final Event2 event = (Event2) getItem(position);
        
		// The key adds the month number times 1000 to the year, so each month of each year gets
		// its own header, e.g. month 7 of year Y gives Y+7000.
		return DateUtils.getYear(event.date) + (DateUtils.getMonthNumber(event.date) * 1000);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		HomeHeaderHolder headerHolder;
		View v;
		
		if (convertView == null) {
			headerHolder = new HomeHeaderHolder();
			v = mInflater.inflate(R.layout.list_header_calendar, parent, false);
			headerHolder.headerTitle = (TextView) v.findViewById(R.id.list_header_calendar_title);
			v.setTag(headerHolder);
		} else {
			headerHolder = (HomeHeaderHolder) convertView.getTag();
			v = convertView;
		}
			
		final Event2 event = (Event2) getItem(position);
		headerHolder.headerTitle.setText(DateUtils.formatMonthYear(event.date));
		return v;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		
		// Only the first position uses the large layout.
		if (position == 0)
			return CALENDAR_ITEM_LARGE;
		else
			return CALENDAR_ITEM_STANDARD;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		HomeItemHolder eventHolder;
		View v;
		
		if (convertView == null) {
			eventHolder = new HomeItemHolder();
			
			// The layout is chosen only when inflating. A recycled convertView keeps its layout,
			// which matches because the list returns views of the same view type.
			if (getItemViewType(position) == CALENDAR_ITEM_LARGE)
				v = mInflater.inflate(R.layout.list_item_home_large, parent, false);
			else
				v = mInflater.inflate(R.layout.list_item_home, parent, false);
			
			eventHolder.image = (ImageView) v.findViewById(R.id.event_image);
			eventHolder.title = (TextView) v.findViewById(R.id.event_title);
			eventHolder.description = (TextView) v.findViewById(R.id.event_description);
			eventHolder.footer = (TextView) v.findViewById(R.id.event_footer);
			eventHolder.timeText = (TextView) v.findViewById(R.id.event_time_text);
			v.setTag(eventHolder);
		} else {
			v = (View) convertView;
			eventHolder = (HomeItemHolder) v.getTag();
		}
			
		final Event2 event = (Event2) getItem(position);
		eventHolder.title.setText(event.title);
		eventHolder.description.setText(event.summary);
		
		eventHolder.timeText.setText(event.getDistinctSessionNames());
		eventHolder.footer.setText(event.getFormattedDate());
		
		// An empty website field shows the placeholder directly; otherwise the loader fetches that
		// value into the image, with the same placeholder.
		if (event.website.length() > 0)
            mImageLoader.displayImage(event.website, R.drawable.ph_place_list, eventHolder.image);
		else
			eventHolder.image.setImageResource(R.drawable.ph_place_list);
		
		return v;
	}
	
	@Override
	public int getViewTypeCount() {
	    return 2;
	}

	public void reload(List<Event2> events) {
		mData = events;
		
		// Null data invalidates the list, and getCount then reports 0.
		if (mData != null)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}
	
	public final class HomeItemHolder {
		
		public ImageView image;
		public TextView title;
		public TextView description;
		public TextView footer;
		public TextView timeText;
	}
	
	public final class HomeHeaderHolder {
		
		public TextView headerTitle;
	}
}
