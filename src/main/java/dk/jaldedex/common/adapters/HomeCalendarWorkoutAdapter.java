/*
 * Binds a list of Event2 objects to calendar rows for a list that draws sticky headers: each row
 * shows the event's month abbreviation, day of month, title, time, distinct session names and
 * summary. getHeaderId and getHeaderView both read the event at the same position through getItem,
 * so the id groups rows by calendar day while the header text is only the weekday name. reload
 * swaps the list and either asks attached views to redraw or, when the new list is null, marks the
 * data invalid.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import adapter.StickyHeaderAdapter;

import app.model.Event2;

import app.util.DateUtils;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Event items adapter
 * 
 * Supports sticky headers.
 */
public class HomeCalendarWorkoutAdapter extends BaseAdapter implements StickyHeaderAdapter {

	/**
	 * Held by reference and may be null, which getCount reports as an empty list.
	 */
	private List<Event2> mData;
	
	private final LayoutInflater mInflater;
	
	public HomeCalendarWorkoutAdapter(Context context,List<Event2> data) {
		// Prepare
		mData = data;
		
		// Construct layout inflator
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public int getCount() {
		return mData != null ? mData.size() : 0;
	}


	/**
	 * Header id is the calendar date as yyyyMMdd, so adjacent rows on the same day share one
	 * sticky header. If the formatted date does not parse, the id stays 0.
	 */
	public long getHeaderId(int position) {
		Event2 e = (Event2)getItem(position);
		Date date = e.date;

		// Pattern "yyyyMMdd" yields year, month and day of the month as plain digits, such as
		// "20240507".
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd", App.getLocale());
		long dayId = 0;

		try {
			dayId = Long.parseLong(df.format(date));
		} catch (NumberFormatException e1) {
		}

		return dayId;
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

		Event2 e = (Event2)getItem(position);
		// The header text is the weekday name, while the header id is the calendar date.
		holder.title.setText(capDayName(e.date));

		return convertView;

	}
	
	/**
	 * Formats the full weekday name in the app locale, then upper-cases its first character and
	 * lower-cases the rest, so "monday" or "MONDAY" both become "Monday".
	 */
	private String capDayName(Date date) {
		String s = new SimpleDateFormat("EEEE", App.getLocale()).format(date);
		return s.substring(0, 1).toUpperCase() + s.substring(1).toLowerCase();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	/**
	 * Ids are plain positions, so they do not follow an event when the list is reloaded in a
	 * different order.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Every row uses one layout, so the type is always 0; this must stay in step with
	 * getViewTypeCount returning 1 for recycled views to match.
	 */
	public int getItemViewType(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemHolder holder;

		// A fresh view inflates the row layout and caches its six TextViews in an ItemHolder tag;
		// a recycled view reuses that holder and skips the findViewById lookups.
		if (convertView == null) {
			holder = new ItemHolder();

			convertView = mInflater.inflate(R.layout.list_item_home_calendar_workout, parent, false);
			holder.date = (TextView)convertView.findViewById(R.id.item_date);
			holder.day = (TextView)convertView.findViewById(R.id.item_day);
			holder.title = (TextView)convertView.findViewById(R.id.item_title);
			holder.time = (TextView)convertView.findViewById(R.id.item_time);
			holder.place = (TextView)convertView.findViewById(R.id.item_place);
			holder.note = (TextView)convertView.findViewById(R.id.item_note);

			view = convertView;

			convertView.setTag(holder);
		}
		else {
			holder = (ItemHolder)convertView.getTag();
			view = convertView;
		}

		Event2 e = (Event2)getItem(position);

		// The month abbreviation is formatted by DateUtils with the app_lang_days string resource
		// passed in.
		holder.date.setText(DateUtils.formatMonthAbbrev(e.date, App.getStringResource(R.string.app_lang_days)));
		holder.day.setText(DateUtils.formatDayOfMonth(e.date));
		
		holder.title.setText(e.title);
		
		holder.time.setText(DateUtils.formatHourMinute(e.date));
		holder.place.setText(e.getDistinctSessionNames());

		holder.note.setText(e.summary);

		return view;

	}
	
	public int getViewTypeCount() {
		return 1;
	}


	/**
	 * A null list sends notifyDataSetInvalidated, while any other list, even an empty one, sends
	 * notifyDataSetChanged.
	 */
	public void reload(List<Event2> data) {

		mData = data;

		if (mData != null) {
			notifyDataSetChanged();
		}
		else {
			notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Caches the header's title view on the recycled header view.
	 */
	public final class HeaderHolder {
		public TextView title;
	}

	public final class ItemHolder {
		public TextView date;
		public TextView day;
		public TextView title;
		public TextView time;
		public TextView place;
		public TextView note;
	}
	
}
