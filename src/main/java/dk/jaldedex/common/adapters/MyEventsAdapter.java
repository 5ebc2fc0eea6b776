/*
 * Binds a list of Event2 objects to rows under sticky headers grouped by year, or by month and
 * year when showMonth is true. Header id and header text both come from the date of the event at
 * that position, and mMonthInHeader picks the grouping for both, so the two stay consistent. Each
 * row shows the month abbreviation, day of month, title and distinct session names. reload swaps
 * the list and notifies attached views.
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

import java.util.Date;
import java.util.List;

/**
 * Event items adapter
 * 
 * Supports sticky headers.
 */
public class MyEventsAdapter extends BaseAdapter implements StickyHeaderAdapter {
	
	private Context mContext;
	private List<Event2> mData;
	
	/**
	 * Set only in the constructor, so the grouping cannot change for the adapter's lifetime.
	 */
	private boolean mMonthInHeader;
	
	private final LayoutInflater mInflater;
	
	public MyEventsAdapter(Context context, List<Event2> data, boolean showMonth) {
		// Prepare
		mContext = context;
		mData = data;
		mMonthInHeader = showMonth;
		
		// Construct layout inflator
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	

	public int getCount() {
		return mData != null ? mData.size() : 0;
	}
	
	
	/**
	 * Example: with month grouping, year 2024 and month number 5 give 2024 + 5 * 1000 = 7024;
	 * without it the id is just 2024. Adjacent rows with equal ids share one header.
	 */
	public long getHeaderId(int position) {
		Event2 e = (Event2)getItem(position);
		Date date = e.date;
		
		int year = DateUtils.getYear(date);
		
		return mMonthInHeader ? year + (DateUtils.getMonthNumber(date)*1000) : year;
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
		if(mMonthInHeader) {
			holder.title.setText(DateUtils.formatMonthYear(e.date));
		}
		else {
			holder.title.setText(DateUtils.formatYear(e.date));
		}

		return convertView;

	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			convertView = mInflater.inflate(R.layout.list_item_myevent, parent, false);
			holder.date = (TextView)convertView.findViewById(R.id.item_date);
			holder.day = (TextView)convertView.findViewById(R.id.item_day);
			holder.title = (TextView)convertView.findViewById(R.id.item_title);
			// The holder's time field is bound to the item_note view and receives the session
			// names, not a time.
			holder.time = (TextView)convertView.findViewById(R.id.item_note);

			view = convertView;

			convertView.setTag(holder);
		}
		else {
			holder = (ItemHolder)convertView.getTag();
			view = convertView;
		}

		Event2 e = (Event2)getItem(position);

		holder.date.setText(DateUtils.formatMonthAbbrev(e.date, App.getStringResource(R.string.app_lang_days)));
		holder.day.setText(DateUtils.formatDayOfMonth(e.date));
		
		holder.title.setText(e.title);

		holder.time.setText(e.getDistinctSessionNames());

		return view;

	}
	
	
	/**
	 * A null list sends notifyDataSetInvalidated; any other list sends notifyDataSetChanged.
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
	
	public final class HeaderHolder {
		public TextView title;
	}

	public final class ItemHolder {
		public TextView date;
		public TextView day;
		public TextView title;
		public TextView time;
	}
	
}
