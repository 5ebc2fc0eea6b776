/*
 * Builds a navigation drawer list from a Group. Position 0 is a drawer header with an icon, and
 * each Section then adds its own section header row followed by its Session rows. getIndexPath
 * maps a flat position to a section and row. It returns row -1 for a section header, and null for
 * the drawer header or a position past the end. getItemViewType, getRow, getSection and getView
 * all branch on that mapping. reload replaces the data and config event and notifies the list.
 */
package dk.jaldedex.common.adapters;

import app.util.StringUtils;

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

import dk.jaldedex.common.data.App;

import index.IndexPath;

import app.model.Group;
import app.model.Session;
import app.model.Section;
import app.model.Waypoint;

public class DrawerListAdapter extends BaseAdapter {
	
	protected Context mContext;
	protected final LayoutInflater mInflater;
	protected Group mDrawerData;
	
	protected Waypoint mConfigEvent;
	
	/**
	 * These three view types match getViewTypeCount, so the list recycles header, section and item
	 * views only among views of the same kind.
	 */
	protected static final int TYPE_DRAWER_HEADER = 0;
	protected static final int TYPE_DRAWER_SECTION = 1;
	protected static final int TYPE_DRAWER_ITEM = 2;
	
	public DrawerListAdapter(Context context, Group drawerData) {
		mContext = context;
		mDrawerData = drawerData;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public DrawerListAdapter(Context context, Group drawerData, Waypoint configEvent) {
		mContext = context;
		mDrawerData = drawerData;
		mConfigEvent = configEvent;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}
	
	@Override
	public int getCount() {
		// With no data only the drawer header row exists.
		if (mDrawerData == null)
			return 1;
		
		// One row for the drawer header, plus each section's rows plus one for that section's own
		// header row.
		int rows = 1;
		for (Section section : mDrawerData.subgroups) {
			rows += section.rows.size()+1;
		}
		
		return rows;
	}
	
	// Position 0 is the drawer header; each section starts with its own header row (row index -1)
	public IndexPath getIndexPath(int index) {
		// getItemId is position minus one, so the drawer header gets -1 and skips the loop,
		// returning null.
		int itemId = (int) getItemId(index);
		if (itemId >= 0) {
			// Example with a first section of 2 rows: position 1 becomes -1, giving (0, -1), the
			// section header; position 2 gives (0, 0); position 4 becomes 2, not below 2, so it
			// drops by 3 to -1, giving (1, -1), the second section's header.
			itemId -= 1;
			
			int index2 = 0;
			for (Section section : mDrawerData.subgroups) {
				if (itemId < section.rows.size()) {
					return new IndexPath(index2, itemId);
				} else {
					itemId -= (section.rows.size()+1);
					index2++;
				}
			}
		}
		return null;
	}
	
	@Override
	public Object getItem(int position) {
		return getRow(position);
	}

	@Override
	public long getItemId(int position) {
		// Shifted by one so the drawer header at position 0 gets -1.
		return position-1;
	}
	
	@Override
	public int getItemViewType(int position) {
		// A null path means the drawer header, and a negative row index means a section header.
		IndexPath indPath = getIndexPath(position);
		if (indPath != null)
			if (indPath.rowIndex < 0)
				return TYPE_DRAWER_SECTION;
			else
				return TYPE_DRAWER_ITEM;
		else	
		 return TYPE_DRAWER_HEADER;
	 }
	
	public Session getRow(int position) {
		IndexPath indPath = getIndexPath(position);
		
		if (indPath != null) {
			// Section header rows have row index -1, so they return null.
			if (indPath.rowIndex >= 0)
				return mDrawerData.getSubgroup(indPath.sectionIndex).getRow(indPath.rowIndex);
		}
		
		return null;
	}
	
	public Section getSection(int position) {
		IndexPath indPath = getIndexPath(position);
		
		if (indPath != null) {
			// Returns the section for both its header row and its item rows; null only for the
			// drawer header.
			return mDrawerData.getSubgroup(indPath.sectionIndex);
		}
		
		return null;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		int viewType = getItemViewType(position);
		
		switch (viewType) {
			
		case TYPE_DRAWER_HEADER: {
			
			DrawerHeaderHolder headerHolder;
			
			if (convertView == null) {
				headerHolder = new DrawerHeaderHolder();
				v = mInflater.inflate(R.layout.list_header_drawer, parent, false);
				headerHolder.icon = (ImageView) v.findViewById(R.id.list_header_drawer_icon);
				v.setTag(headerHolder);
			} else {
				headerHolder = (DrawerHeaderHolder) convertView.getTag();
			}
			
			// With a config event, the icon is looked up by the event's description, and any
			// exception from the lookup hides the icon. Without one, the launcher icon is shown.
			if (mConfigEvent != null) {
				try {
					headerHolder.icon.setVisibility(View.VISIBLE);
					int drawableId = App.getDrawableId(mConfigEvent.description);
					headerHolder.icon.setImageResource(drawableId);
					
				} catch (Exception e) {
					headerHolder.icon.setVisibility(View.GONE);
				}
			} else {
				headerHolder.icon.setVisibility(View.VISIBLE);
				headerHolder.icon.setImageResource(R.drawable.ic_launcher);
			}
			
			break;
		}
		case TYPE_DRAWER_ITEM: {
			
			DrawerItemHolder holder;
			if (convertView == null) {
				holder = new DrawerItemHolder();
				v = mInflater.inflate(R.layout.list_item_drawer, parent, false);
				holder.title = (TextView) v.findViewById(R.id.list_item_drawer_text);
				holder.icon = (ImageView) v.findViewById(R.id.list_item_drawer_icon);
				// The default tint is set once at inflation and is then overwritten on every bind
				// by the company check below.
				holder.icon.setColorFilter(mContext.getResources().getColor(R.color.list_parent_icon));
				v.setTag(holder);
			} else {
				holder = (DrawerItemHolder) v.getTag();
			}
			
			Session session = getRow(position);
			
			holder.title.setText(session.title);
			
			// The icon is looked up by the session's language string; an empty language or a
			// failed lookup hides it.
			if (session.language.length() > 0) {
				try {
					holder.icon.setVisibility(View.VISIBLE);
					holder.icon.setImageResource(App.getDrawableId(session.language));
					
				} catch (Exception e) {
					holder.icon.setVisibility(View.GONE);
				}
			} else
				holder.icon.setVisibility(View.GONE);
			
			// A company equal to "alert" in any letter case turns the title and icon red. The else
			// branch restores the normal colours, because a recycled view may still be red from an
			// earlier row.
			if (session.company.equalsIgnoreCase("alert")) {
				ListUtils.setTextColor(mContext, R.color.core_red, holder.title);
				holder.icon.setColorFilter(mContext.getResources().getColor(R.color.core_red));
			} else {
				ListUtils.setTextColor(mContext, R.color.dk_text_child_item, holder.title);
				holder.icon.setColorFilter(mContext.getResources().getColor(R.color.list_parent_icon));
			}
			
			break;
		}
		case TYPE_DRAWER_SECTION: {
			
			DrawerSectionHolder holder;
			if (convertView == null) {
				holder = new DrawerSectionHolder();
				v = mInflater.inflate(R.layout.item_drawer_section, parent, false);
				holder.separator = v.findViewById(R.id.item_drawer_section_separator);
				holder.divider = v.findViewById(R.id.item_drawer_section_divider);
				holder.sectionTitle = (TextView) v.findViewById(R.id.item_drawer_section_title);
				v.setTag(holder);
			} else {
				holder = (DrawerSectionHolder) v.getTag();
			}
			
			Section section = getSection(position);
			
			// An empty header clears the title text, which may remain on a recycled view, and
			// hides the divider.
			if (!StringUtils.isEmpty(section.header)) {
				holder.sectionTitle.setText(section.header);
				holder.divider.setVisibility(View.VISIBLE);
			} else {
				holder.sectionTitle.setText("");
				holder.divider.setVisibility(View.GONE);
			}
			
			IndexPath path = getIndexPath(position);
			// The separator appears above every section header except the first.
			if (path.sectionIndex > 0) {
				holder.separator.setVisibility(View.VISIBLE);
			} else {
				holder.separator.setVisibility(View.GONE);
			}
			
			break;
		}
		}
		
		return v;
	}
	
	public void reload(Group drawerData, Waypoint configEvent) {
		mDrawerData = drawerData;
		mConfigEvent = configEvent;
		
		notifyDataSetChanged();
	}

	public final class DrawerHeaderHolder {
		public ImageView icon;
	}
	
	public final class DrawerSectionHolder {
		public View separator;
		public View divider;
		public TextView sectionTitle;
	}
	
	public final class DrawerItemHolder {
		public TextView title;
		public ImageView icon;
	}
}
