package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import app.util.StringUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import adapter.StickyHeaderAdapter;

import dk.jaldedex.common.data.App;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.model.Banner;
import app.model.EventTime;
import app.util.DateUtils;

/**
* Custom list adapter for listing workouts.
*/
public class WorkoutListAdapter extends BaseAdapter implements StickyHeaderAdapter {
	// Data caches
	private final LayoutInflater mInflater;
	private Banner mWorkout = null;

	/**
	Initializes the adapter
	
	@param    context        the context to apply resources from
     @param    workout		the data to present in the list
	*/
	public WorkoutListAdapter(Context context, Banner workout) {
		mWorkout = workout;
		
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	Returns the total number of list items in the adapter.
	
	@return   returns the total number of list items in the adapter
	*/
	@Override
	public int getCount() {
		// A null workout shows an empty list, so getItem() is never asked for a row.
		return (mWorkout != null) ? mWorkout.options.size() : 0;
	}
	
	@Override
	public long getHeaderId(int position) {
		// The header id is the month number of the row's date, so consecutive rows from one month
		// share a header.
		return DateUtils.getMonthNumber(((EventTime) getItem(position)).getParsedDate());
	}
	
	/**
     * Returns a view for the header.
	 * 
	 * @param    position    position in the list to fetch header for
	 * @param    convertView the old view to reuse, if possible
	 * @param    parent      the parent group view
	 * @return   returns a view for the header
	 */
	@Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderViews holder;
		
		if (convertView == null) {
			holder = new HeaderViews();
			convertView = mInflater.inflate(R.layout.section_header, parent, false);
			holder.title = (TextView) convertView.findViewById(R.id.header_text);

			convertView.setTag(holder);
		} else {
			holder = (HeaderViews) convertView.getTag();
		}
		
		EventTime rowData = (EventTime) getItem(position);

		holder.title.setText(DateUtils.formatMonthYear(rowData.getParsedDate()));
		
		return convertView;
    }
	
	/**
	Returns the workout item for the specified row.
	
	@param   position     row to fetch data for
	@return  returns the workout item
	*/
	@Override 
	public Object getItem(int position) {
		// This has no bounds or null check. Callers must stay within getCount().
		return mWorkout.options.get(position);
	}

	@Override
	public long getItemId(int position) {
		return (long) position;
	}
	
	/**
	Returns an integer representing the type of View to inflate at the given position.
	@param position position in list to fetch view type for
	@return integer representing the type of View
	*/
	@Override
	public int getItemViewType(int position) {
		// A single row type matches getViewTypeCount() returning 1.
		return 0;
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
		RowViews holder;

		if (convertView == null) {
			holder = new RowViews();
			convertView = mInflater.inflate(R.layout.workoutlistrow, parent, false);
			holder.weekday = (TextView) convertView.findViewById(R.id.workout_weekday);
			holder.date = (TextView) convertView.findViewById(R.id.workout_date);
			holder.name = (TextView) convertView.findViewById(R.id.workout_name);
			holder.time = (TextView) convertView.findViewById(R.id.workout_time);
			holder.details = (TextView) convertView.findViewById(R.id.workout_details);

			convertView.setTag(holder);
		} else {
			holder = (RowViews) convertView.getTag();
		}

		EventTime rowData = (EventTime) getItem(position);
		TextView tv = holder.weekday;
		Date target = rowData.getParsedDate();
		// The abbreviated weekday is formatted in the app locale, with dots removed and
		// upper-cased.
		tv.setText(new SimpleDateFormat("EEE", App.getLocale()).format(target).replace(".", "").toUpperCase());
		holder.date.setText(DateUtils.formatDayOfMonth(rowData.getParsedDate()));
		holder.name.setText(rowData.location);
		holder.time.setText(DateUtils.formatHourMinute(rowData.getParsedDate()));
		// If both email and address are set, they are passed with a ", " separator to
		// StringUtils.concat. If only one is set, it is shown alone. If both are empty, "-" is
		// shown.
		holder.details.setText(!StringUtils.isEmpty(rowData.email) ? (!StringUtils.isEmpty(rowData.address) ? StringUtils.concat(rowData.email, ", ", rowData.address) : rowData.email) : (!StringUtils.isEmpty(rowData.address) ? rowData.address: "-"));

		return convertView;
	}

    /**
	Returns the number of types this Adapter is responsible for.
	
	@return   returns the number different view types
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * A null workout invalidates the list. Any other value refreshes it.
     */
    public void reload(Banner workout) {
		mWorkout = workout;
		
		if (mWorkout != null) {
			notifyDataSetChanged();
		} else {
			notifyDataSetInvalidated();
		}
	}

	/**
	Class to store list item view specific resources
	*/
	public final class RowViews {
		public TextView name;
		public TextView weekday;
		public TextView date;
		public TextView time;
		public TextView details;
	}
	
	public final class HeaderViews {
		public TextView title;
	}
}
