/*
 * Lists cumulative split times for each kilometer of a race, shown under one sticky header. A full
 * kilometer's time is its number times mPace, and a final partial kilometer uses the total race
 * time instead. Once setStartTicks sets a non-negative start, the list gains a leading start row.
 * Each row then also shows the time of day as the start plus the split's seconds.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dk.jaldedex.common.R;

import app.util.ListUtils;

import adapter.StickyHeaderAdapter;

public class PaceSplitAdapter extends BaseAdapter implements StickyHeaderAdapter {
    public final class ViewHolder {
        public TextView distanceView;
        public TextView timeView;
        public TextView timeOfDayView;
    }

    private Context mContext;
    private final LayoutInflater mInflater;
    private int mDistance;
    private double mRacetime;
    private double mPace;
    /**
     * Start time of day in seconds. A negative value hides both the start row and the time-of-day
     * column.
     */
    private int mStartTicks;

    public PaceSplitAdapter(Context context, int distance, double racetime, double pace) {
        super();

        mContext = context;
        mDistance = distance;
        mRacetime = racetime;
        mPace = pace;
        mStartTicks = -1;

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // One row per kilometer, counting a last partial kilometer; plus the start row when the time of day is shown
        int distance = mDistance / 1000;
        // Example: 21097 m gives 21 full kilometers plus one partial, so 22 rows, or 23 with the
        // start row.
        if (mDistance % 1000 > 0) {
            distance += 1;
        }
        if(showTimeOfDay()){
            return distance + 1;
        }
        return distance;
    }

    @Override
    public long getHeaderId(int position) {
        // Every row shares one header id, so a single header stays on top of the whole list.
        return 1234;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = mInflater.inflate(R.layout.pacesplit_header, parent, false);
        }

        // The time-of-day column header appears only after a start time has been set.
        if(showTimeOfDay()){
            convertView.findViewById(R.id.timeofday).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

/*  Returns a view element for a row in the list
 */
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;

	    // Create the elements in the row
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.pacesplit_item, parent, false);
            holder.distanceView = (TextView) view.findViewById(R.id.distance);
            holder.timeView = (TextView) view.findViewById(R.id.duration);
            holder.timeOfDayView = (TextView) view.findViewById(R.id.timeofday);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

	    // Decide what background drawable to pick for this row
        if (position % 2 > 0) {
            ListUtils.setBackgroundColor(mContext, R.color.racewire_gray_medium, view);
        } else {
            ListUtils.setBackgroundColor(mContext, R.color.racewire_white, view);
        }
        
	    // Get relevant data for the split and set the label text for the row
        if(!showTimeOfDay()){
            // Without the start row, position 0 is the first kilometer. Shifting by one makes
            // position equal the kilometer number in both modes, with 0 meaning the start.
            position += 1;
        }
        int time;
        if (position == 0) {
            time = 0;
            holder.distanceView.setText(R.string.start_text);
        } else if (position * 1000 > mDistance) {
            time = (int)(mRacetime + 0.5);
            holder.distanceView.setText(String.format("%.3f km", (float)mDistance / 1000.0f));
        } else {
            // Rounded to whole seconds: a pace of 300.4 at km 3 gives 901.2 + 0.5, which truncates
            // to 901.
            time = (int)(position * mPace + 0.5);
            holder.distanceView.setText(String.format("%d km", position));
        }
        // Example: 901 shows as 15:01, and 3725 shows as 1:02:05.
        if (time < 3600) {
            holder.timeView.setText(String.format("%d:%02d", time / 60, time % 60));
        } else {
            holder.timeView.setText(String.format("%d:%02d:%02d", time / 3600, (time % 3600) / 60, time % 60));
        }
        if(showTimeOfDay()){
            holder.timeOfDayView.setVisibility(View.VISIBLE);
            // Time of day is the start plus the split seconds: 36000 + 901 = 36901, which shows as
            // 10:15:01.
            int total = mStartTicks + time;
            holder.timeOfDayView.setText(String.format("%02d:%02d:%02d", total / 3600, (total % 3600) / 60, total % 60));
        }else{
            // INVISIBLE keeps the column's space in the row layout, unlike GONE.
            holder.timeOfDayView.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    public void setStartTicks(int startTime){
        mStartTicks = startTime;
        // Notifying makes the list recount its rows, adding the start row, and rebind the
        // time-of-day column.
        notifyDataSetChanged();
    }

    public boolean showTimeOfDay(){
        return mStartTicks >= 0;
    }
}
