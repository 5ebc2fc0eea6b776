package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util.ListUtils;

import adapter.StickyHeaderAdapter;

import java.util.List;

import app.model.RaceTracker;
import app.model.WorkoutSummary;
import app.model.Participant;
import app.model.Venue;
import app.model.Event2;
import app.model.Event3;
import app.model.Lap;

/**
 * Custom list adapter for listing split times. Implements headers
 */
public class ULTrackerListAdapter extends BaseAdapter implements StickyHeaderAdapter  {
	// Types for getItemViewType()    
	protected static final int TYPE_SPLIT_RESULTS = 0;
	protected static final int TYPE_SPLIT_NOTE = 1;
	
	protected final LayoutInflater mInflater;
    protected Context mContext;
    protected RaceTracker mData = null;

	/**
	 * Initializes the adapter
	 * 
	 * @param context   - the context to apply resources from
	 * @param data      - the data to present in the list
	 */
	public ULTrackerListAdapter(Context context, RaceTracker data) {
		mContext = context;
		mData = data;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
    Determines if the list items should be selectable.
    
    @return   always False, list items are not selectable
    */
    public boolean areAllItemsSelectable() {
		return false;
	}

    @Override
    public boolean areAllItemsEnabled() {
		return false;
	}
	
	/**
	Returns the total number of list items in the adapter.
	
	@return   returns the total number of list items in the adapter
	*/
	@Override
	public int getCount() {
		// Only the first entry of the tracker is listed. See getParticipant().
		Participant entry = getParticipant();

		if (entry != null) {
			int count = 0;
			boolean lastSelected = false;

			// Grouped laps take priority. The flat laps list is counted only when there are no
			// groups.
			if (entry.result.getGroupedLaps().size() > 0) {
				for (List<Venue> row : entry.result.getGroupedLaps()) {
					count += row.size();
					// This is overwritten on each pass, so only the final group's last entry
					// decides whether the note row is added.
					lastSelected = row.get(row.size() - 1).selected;
				}

				// One extra row is added after all groups for the note. For example, groups of 3
				// and 2 whose final entry is selected give 6 rows.
				if (lastSelected) {
					count += 1;
				}

				return count;
			}else if (entry.result.laps.size() > 0) {
				return entry.result.laps.size();
			}
		}

		return 0;
	}

    public Event2 getEventData() {
        return (mData != null ? mData.session : null);
    }
    
	/**
	 * Returns a long identifier for the specified header id
	 * 
	 * @param    position       position in the list to fetch header identifier for
	 * @return   returns a long identifier for the specified header id
	 */
	@Override
    public long getHeaderId(int position) {
    	// A result row's header id is its lap address read as an integer, so rows with the same
    	// address share a header. An address that is not numeric gives 0.
    	int type = getItemViewType(position);
    	int lap = 0;

    	if (type == TYPE_SPLIT_RESULTS) {
        	Venue info = getSplitResult(position);
        	
        	if (info != null) {
        		try {
        			lap = Integer.parseInt(info.address);
        		}catch (Exception e) {
        			e.printStackTrace();
        		}

        		return lap;
        	}
    	}else if (getItemViewType(position) == TYPE_SPLIT_NOTE) {
        	// The note row sits after the last split, so it takes the header of the row before it.
        	Venue info = getSplitResult(position - 1);
        	
        	if (info != null) {
        		try {
        			lap = Integer.parseInt(info.address);
        		}catch (Exception e) {
        			e.printStackTrace();
        		}

        		return lap;
        	}
    	}
		
		// Reached only when no split exists at the position. The view type then serves as the id.
		return getItemViewType(position);
    }
	
	/**
	 * Returns a view for the specified header id.
	 * 
	 * @param    position    position in the list to fetch header for
	 * @param    convertView the old view to reuse, if possible
	 * @param    parent      the parent group view that this header will be attached to 
	 * @return   returns a view for the specified header
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		// Only result rows get a header view. For other rows the given convertView is returned
		// unchanged.
		if (getItemViewType(position) == TYPE_SPLIT_RESULTS) {
			HeaderViews holder;
			
			// A recycled view is reused only when its tag is a HeaderViews holder.
			if (convertView != null && convertView.getTag().getClass() == HeaderViews.class) {
				holder = (HeaderViews) convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.header_listrow, parent, false);
				holder = new HeaderViews();
				holder.title = (TextView) convertView.findViewById(R.id.header_title);
	
				convertView.setTag(holder);
			}
	
			Participant entry = getParticipant();
			Event2 session = getEventData();
			Lap rowData = null;
			
			// This reads the flat laps list by position, so a position past its end leaves the
			// header text untouched.
			if (entry != null && session != null && position < entry.result.laps.size()) {
				Venue info = entry.result.laps.get(position);
				Event3 eventData = session.findSession(entry.fieldB);
				
		    	String lane = info.address;
				for (Lap row : eventData.laps) {
					if (row.name.equals(lane)) {
						rowData = row;
						break;
					}
				}

				// Don't show category name if there's only one category
				if (entry.result.getGroupedLaps().size() > 1) {
					holder.title.setText(rowData.category);
				}else {
					holder.title.setText(mContext.getString(R.string.app_name));
				}
			}
			
			return convertView;
		}

		return convertView;
	}

	/**
	 * Returns the round data.
	 * 
	 * @param   position     row index to fetch data for
	 * @return  returns the round data
	 */
	@Override
	public Object getItem(int position) {
		// Every position returns the whole tracker, not a single split.
		return mData;
	}

	/**
	 * Returns a long identifier for the specified row index. Not in use for this class.
	 * 
	 * @param position	position in list to fetch identifier for
	 * @return  returns the row position
	 */
	@Override
	public long getItemId(int position) {
		return (long) position;
	}
	
	/**
	 * Returns an integer representing the type of View to inflate at the given position.
	 * @param position position in list to fetch view type for
	 * @return integer representing the type of View
	 */
    @Override
    public int getItemViewType(int position) {
		Participant entry = getParticipant();
    	
    	// The position is reduced by each group's size until it falls inside a group. A position
    	// past the last group is the note row.
    	if (entry != null && entry.result.getGroupedLaps().size() > 0) {
    		for (List<Venue> laps : entry.result.getGroupedLaps()) {
    			if (position < laps.size()) {
    				return TYPE_SPLIT_RESULTS;
    			}else {
    				position -= laps.size();
    			}
    		}

    		return TYPE_SPLIT_NOTE;
    	}

    	// With no groups, every row is a result row.
    	return TYPE_SPLIT_RESULTS;
    }

    /**
     * Helper function to fetch participant information from the mData variable.
     * 
     * @return  returns the participant information
     */
    public Participant getParticipant() {
        if (mData != null && mData.entries.size() > 0) {
           return mData.entries.get(0);
        } else {
        	return null;
        }
    }

    /**
     * Helper function to fetch the split information for the given row index.
     * 
     * @param at    row index to fetch split information for
     * @return the split information
     */
    public Venue getSplitResult(int at) {
		Participant entry = getParticipant();

		// A negative index, or one past the end of all rows, gives null.
		if (entry != null && at >= 0) {
			if (entry.result.getGroupedLaps().size() > 0) {
				for (List<Venue> laps : entry.result.getGroupedLaps()) {
					if (at < laps.size()) {
						return laps.get(at);
					}else {
						at -= laps.size();
					}
				}
			}else if (at < entry.result.laps.size()) {
				return entry.result.laps.get(at);
			}
		}

		return null;
	}
	
	/**
	Returns a new row view, based on the position of the row within the cursor.
	
	@param    position       the list row (index) under question
	@param    convertView    the convertView
	@param    parent         the parent group view
	@return   returns a view of the list cell at the specified position
	*/
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With no participant there is nothing to bind, and any recycled view is returned as it
		// is.
		Participant entry = getParticipant();
		
		if (entry == null) {
			return convertView;
		}

		int type = getItemViewType(position);

		if (type == TYPE_SPLIT_RESULTS) {
			RowViews holder;
	
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.sublistrow, parent, false);
				holder = new RowViews();
				holder.name = (TextView) convertView.findViewById(R.id.lisview_item_name);
				holder.value = (TextView) convertView.findViewById(R.id.lisview_item_value);
	
				convertView.setTag(holder);
			} else {
				holder = (RowViews) convertView.getTag();
			}
	
			Venue info = getSplitResult(position);
	
			// Determine the row's index within its lap group, used to alternate row colors
			int unevenIndex = -1;
			
			// This counts rows with the same address from the start of that run up to this
			// position. For example, with addresses A,A,B,B,B, position 4 gives index 2.
			for (int i = 0; i <= position; i++) {
				if (getSplitResult(i).address.equalsIgnoreCase(info.address)) {
					unevenIndex++;
				}else if (unevenIndex >= 0) {
					break;
				}
			}
			
	        // Even indexes use body_block and odd ones body_block_even, so each lap group starts
	        // with the same color.
	        if (unevenIndex % 2 == 0) {
	            ListUtils.setBackgroundColor(mContext, R.color.body_block, convertView);
	
	        } else {
	            ListUtils.setBackgroundColor(mContext, R.color.body_block_even, convertView);
	        }
			
	    	if (getEventData() != null && info != null) {
				holder.name.setText(info.phone);
				holder.value.setText(WorkoutSummary.formatHms(info.rating));
				
				// Selected splits are shown italic in highlight_block. All others are bold in
				// highlight.
				if (info.selected) {
					ListUtils.setTextColor(mContext, R.color.highlight_block, holder.name);
					ListUtils.setTextColor(mContext, R.color.highlight_block, holder.value);
					holder.name.setTypeface(holder.name.getTypeface(), Typeface.ITALIC);
					holder.value.setTypeface(holder.value.getTypeface(), Typeface.ITALIC);
				} else {
					ListUtils.setTextColor(mContext, R.color.highlight, holder.name);
					ListUtils.setTextColor(mContext, R.color.highlight, holder.value);
					holder.name.setTypeface(holder.name.getTypeface(), Typeface.BOLD);
					holder.value.setTypeface(holder.value.getTypeface(), Typeface.BOLD);
				}
	    	} else {
	    		holder.name.setText("");
	    		holder.value.setText("");
	    		
	            // Empty rows override the alternating background.
	            ListUtils.setBackgroundColor(mContext, R.color.body_block_odd, convertView);
	    	}
		}else if (type == TYPE_SPLIT_NOTE){
			// The note layout is inflated only when nothing is recycled. Since there are two view
			// types, a recycled view here is already a footer row.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.footer_listrow, parent, false);
			}
		}
		
		return convertView;
	}

    /**
	Returns the number of types this Adapter is responsible for.
	
	@return   returns the number different view types
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
	
        /**
	 * Returns whether list row at specified position is enabled.
	 * 
	 * @return   returns whether list row is enabled
	 */
	@Override
	public boolean isEnabled(int position) {
		// No row is enabled, so no row reacts to clicks.
		return false;
	}

	/**
	 * A null tracker invalidates the list. Any other value refreshes it.
	 */
	public void reload(RaceTracker data) {
		mData = data;
		
		if (mData != null) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	/**
	Static class to store list item view specific resources
	*/
	public final static class RowViews {
		public TextView name;
		public TextView value;
	}
	
	public final static class HeaderViews {
		public TextView title;
	}
}
