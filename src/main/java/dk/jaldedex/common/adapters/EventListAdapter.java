/*
 * Lists Event2 items in the given order under sticky headers. The headers group by year, or by
 * year and month when monthInHeader is set. createSectionItemIds precomputes, for each position,
 * its index within its group, using the same key that getHeaderId returns. The constructor and
 * reload both rebuild that list together with the data, so the two lists stay the same length.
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

import adapter.StickyHeaderAdapter;

import dk.jaldedex.common.data.App;

import app.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import app.model.Event2;

public class EventListAdapter extends BaseAdapter implements StickyHeaderAdapter {

	private Context mContext;
	private final LayoutInflater mInflater;
	
	private List<Event2> mData;
	private List<Integer> mSectionItemIds;
	private boolean mMonthInHeader;
	
	public EventListAdapter(Context context, List<Event2> events, boolean monthInHeader) {
		mContext = context;
		mData = events;
		mMonthInHeader = monthInHeader;
		
		mSectionItemIds = createSectionItemIds(events);
		
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The key is the year, plus the month number times 1000 in month mode, e.g. month 3 of year Y
	 * gives Y+3000. Counting restarts at 0 whenever the key differs from the previous event's key,
	 * so keys A, A, B, A give 0, 1, 0, 0. Null input gives an empty list.
	 */
	public List<Integer> createSectionItemIds(List<Event2> events) {
		
		List<Integer> indices = new ArrayList<Integer>();
		
		if (events != null) {
			// lastSection starts at 0, so the first event starts a new group with index 0 unless
			// its key is 0.
			int lastSection = 0;
			int itemId = 0;
			
			for (final Event2 event : events) {            
                int section = DateUtils.getYear(event.date);
                
                if (mMonthInHeader)
                	section = section + (DateUtils.getMonthNumber(event.date)*1000);
                
                if (section != lastSection) {
                	itemId = 0;
                	lastSection = section;
				} else
					itemId++;
				
                indices.add(itemId);
			}
		}
		
		return indices;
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
		
        // This must use the same formula as createSectionItemIds, or header grouping and section
        // item ids will disagree.
        int section = DateUtils.getYear(event.date);
        
        if (mMonthInHeader)
        	section = section + (DateUtils.getMonthNumber(event.date)*1000);	
		
		return section;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		EventHeaderHolder headerHolder;
		View v;
		
		if (convertView == null) {
			headerHolder = new EventHeaderHolder();
			v = mInflater.inflate(R.layout.list_header_calendar, parent, false);
			headerHolder.headerTitle = (TextView) v.findViewById(R.id.list_header_calendar_title);
			v.setTag(headerHolder);
		} else {
			headerHolder = (EventHeaderHolder) convertView.getTag();
			v = convertView;
		}
			
		final Event2 event = (Event2) getItem(position);
		
		// The header text follows the grouping mode: month and year when months are in the key,
		// otherwise the year alone.
		if (mMonthInHeader)
			headerHolder.headerTitle.setText(DateUtils.formatMonthYear(event.date));
		else
			headerHolder.headerTitle.setText(DateUtils.formatYear(event.date));
		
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
	
	public long getSectionItemId(int position) {
		// Reads the precomputed index, so it is valid only while mSectionItemIds was built from
		// the current mData.
		return mSectionItemIds.get(position);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		EventItemHolder eventHolder;
		View v;
		
		if (convertView == null) {
			eventHolder = new EventItemHolder();
			v = mInflater.inflate(R.layout.list_item_event, parent, false);
			eventHolder.timeText = (TextView) v.findViewById(R.id.calendar_day_text);
			eventHolder.dayText = (TextView) v.findViewById(R.id.calendar_month_text);
			eventHolder.titleText = (TextView) v.findViewById(R.id.event_title);
			eventHolder.detailText = (TextView) v.findViewById(R.id.event_description);
			v.setTag(eventHolder);
		} else {
			v = (View) convertView;
			eventHolder = (EventItemHolder) v.getTag();
		}
			
		final Event2 event = (Event2) getItem(position);
		
        // timeText receives the month abbreviation and dayText the day of the month; detailText
        // shows the event's ticketUrl.
        eventHolder.timeText.setText(DateUtils.formatMonthAbbrev(event.date, App.getStringResource(R.string.month_mayshort))); 
		eventHolder.dayText.setText(DateUtils.formatDayOfMonth(event.date));
		eventHolder.titleText.setText(event.title);
		eventHolder.detailText.setText(event.ticketUrl);
		
		return v;
	}

	public void reload(List<Event2> events) {
		mData = events;
		mSectionItemIds = createSectionItemIds(events);
		
		// When the new list is null, the list is invalidated instead of refreshed, and getCount
		// then reports 0.
		if (mData != null)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}
	
	public final class EventItemHolder {
		
		public TextView timeText;
		public TextView dayText;
		public TextView titleText;
		public TextView detailText;
	}
	
	public final class EventHeaderHolder {
		
		public TextView headerTitle;
	}
}
