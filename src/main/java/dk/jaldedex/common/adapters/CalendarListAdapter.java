/*
 * Flattens a Group's sections into one list of Session rows, with sticky headers keyed by section
 * index. Every position lookup (getItem, getSectionId, getSectionItemId) walks the sections in
 * order and subtracts each section's row count until the position falls inside one. getHeaderView
 * uses getSection for the header title. getView uses the offset within the section to alternate
 * backgrounds and the Session to fill the row. A row is clickable only when its session has a
 * non-empty fallbackCode.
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

import app.util.ListUtils;

import adapter.StickyHeaderAdapter;

import app.util.DateUtils;

import app.model.Group;
import app.model.Session;
import app.model.Section;

public class CalendarListAdapter extends BaseAdapter implements StickyHeaderAdapter {

	Context mContext;
	Group mData;
	private final LayoutInflater mInflater;
	
	public CalendarListAdapter(Context context, Group groupdata) {
		mContext = context;
		mData = groupdata;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public boolean areAllItemsSelectable() { return false; }

	/**
	 * Returning false makes the list ask isEnabled for each position instead of treating every row
	 * as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled() { return false; }
	
	@Override
	public int getCount() {
		
		// The count is the sum of all sections' row counts; section headers take no positions,
		// since their text comes from getHeaderView.
		int items = 0;
		for (Section section : mData.subgroups) {
			items += section.rows.size();
		}
		return items;
	}

	@Override
	public long getHeaderId(int position) {
		// Headers are keyed by section index, so every row of one section shares one header id and
		// one header.
		return getSectionId(position);	
	}

	@SuppressLint("InflateParams")
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		
		CalendarHeaderHolder headerHolder;
		View v;
		if (convertView == null) {
			headerHolder = new CalendarHeaderHolder();
			v = mInflater.inflate(R.layout.list_header_calendar, parent, false);
			headerHolder.title = (TextView) v.findViewById(R.id.list_header_calendar_title);
			v.setTag(headerHolder);
		} else {
			headerHolder = (CalendarHeaderHolder) convertView.getTag();
			v = convertView;
		}
			
		headerHolder.title.setText(getSection(position).header);
		return v;
	}

	@Override
	public Object getItem(int position) {
		
		// Example with sections of 3 and 2 rows: position 4 is not below 3, so offset becomes 1,
		// which is below 2, giving row 1 of the second section; positions past the total return
		// null.
		int offset = position;
		
		for (Section section : mData.subgroups) {
			int sectionItems = section.rows.size();
			if (offset < sectionItems)
				return section.rows.get(offset);
			else
				offset -= sectionItems;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Section getSection(int position) {
		// Because getSectionId falls back to 0, an out-of-range position yields the first section
		// rather than null.
		int sectionId = getSectionId(position);
		return mData.getSubgroup(sectionId);
	}
	
	public int getSectionId(int position) {
		int offset = position;
		
		// Same walk as getItem, but it returns the section index; a position past the last row
		// returns 0.
		for (int i=0; i<mData.subgroups.size(); i++) {
			int sectionItems = mData.getSubgroup(i).rows.size();
			if (offset < sectionItems)
				return i;
			else
				offset -= sectionItems;
		}
		return 0;
	}
	
	public long getSectionItemId(int position) {
		
		int offset = position;
		
		// Returns the position within its section, e.g. position 3 with sections of 3 and 2 rows
		// gives 0; this offset drives the alternating row colours.
		for (Section section : mData.subgroups) {
			int sectionItems = section.rows.size();
			if (offset < sectionItems)
				return offset;
			else
				offset -= sectionItems;
		}
		return 0;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		CalendarItemHolder calHolder;
		
		if (convertView == null) {
			calHolder = new CalendarItemHolder();
			v = mInflater.inflate(R.layout.list_item_calendar, parent, false);
			calHolder.title = (TextView) v.findViewById(R.id.event_title);
			calHolder.subtitle = (TextView) v.findViewById(R.id.calendar_subtitle);
			calHolder.description = (TextView) v.findViewById(R.id.calendar_details);
			calHolder.dayText = (TextView) v.findViewById(R.id.calendar_day_text);
			calHolder.monthText = (TextView) v.findViewById(R.id.calendar_month_text);
			calHolder.alertIcon = (ImageView) v.findViewById(R.id.calendar_alert_icon);
			
			v.setTag(calHolder);
		} else {
			v = (View) convertView;
			calHolder = (CalendarItemHolder) v.getTag();
		}
		// Alternating row backgrounds within a section
		if (getSectionItemId(position) % 2 == 0)
			ListUtils.setBackgroundColor(mContext, R.color.list_bg_empty, v);
		else
			ListUtils.setBackgroundColor(mContext, R.color.background_light, v);
	
		// The cast assumes every row in the sections is a Session.
		final Session session = (Session) getItem(position);
		
		// The alert icon uses the same fallbackCode test as isEnabled, so only clickable rows show
		// it.
		if (session.fallbackCode.length() > 0)
			calHolder.alertIcon.setVisibility(View.VISIBLE);
		else
			calHolder.alertIcon.setVisibility(View.GONE);

		// dayText receives the month abbreviation, with the month_mayshort string passed to the
		// formatter, and monthText receives the day of the month.
		calHolder.dayText.setText(DateUtils.formatMonthAbbrev(session.startDate, mContext.getString(R.string.month_mayshort)));
		calHolder.monthText.setText(DateUtils.formatDayOfMonth(session.startDate));
		
		calHolder.title.setText(session.title);
		if (session.title.length() > 0)
			calHolder.title.setVisibility(View.VISIBLE);
		else
			calHolder.title.setVisibility(View.GONE);
		
		// The subtitle is hidden for every row and is never filled.
		calHolder.subtitle.setVisibility(View.GONE);
		
		calHolder.description.setText(session.localTitle);
		if (session.localTitle.length() > 0)
			calHolder.description.setVisibility(View.VISIBLE);
		else
			calHolder.description.setVisibility(View.GONE);
		
		return v;
	}

	@Override 
	public boolean isEnabled(int position) {
		// Only sessions with a non-empty fallbackCode can be selected.
		return ((Session) getItem(position)).fallbackCode.length() > 0;
    }

	public final class CalendarItemHolder {
		
		public TextView title;
		public TextView subtitle;
		public TextView description;
		
		public TextView dayText;
		public TextView monthText;
		public ImageView alertIcon;
	}
	
	public final class CalendarHeaderHolder {
		
		public TextView title;
	}
}
