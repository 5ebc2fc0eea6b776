/*
 * Shows race participants as list rows with distance progress under one sticky "start list"
 * header. getView looks up each participant's session in the app-wide event config to get the full
 * session distance, then fills text, two progress layers and an optional weighted two-segment bar
 * from the participant's result. Child views are cached in an ItemHolder kept in the row's tag.
 * reload swaps in a new tracker and notifies the list.
 */
package dk.jaldedex.common.adapters;

import app.util.DimensionUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import adapter.StickyHeaderAdapter;

import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.TrackerActivity;
import dk.jaldedex.common.data.App;

import app.util.StringUtils;

import app.model.Event3;
import app.model.Participant;
import app.model.RaceTracker;
import app.model.WorkoutSummary;

public class TrackerListAdapter extends BaseAdapter implements StickyHeaderAdapter
{
	private final LayoutInflater mInflater;
	
	private RaceTracker mData;
	/**
	 * Held as the tracker activity only for resources here; the inflater is taken from it in the
	 * constructor.
	 */
	private TrackerActivity mContext;
	
	public TrackerListAdapter(TrackerActivity context, RaceTracker rt)
	{
		mContext = context;
		mData = rt;
		
        this.mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() 
	{
		if (mData != null)
			return mData.entries.size();
		
		return 0;
	}
	
	@Override
	public long getHeaderId(int position)
	{
		// all one section, so constant
		return 1234;
	}
		
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) 
	{
		HeaderHolder h;
		
		if (convertView == null) {
            h = new HeaderHolder();
			
			convertView = mInflater.inflate(R.layout.list_header, parent, false);
			
            h.label = (TextView)convertView.findViewById(R.id.label);
                        
	        convertView.setTag(h);
		} else {
            h = (HeaderHolder)convertView.getTag();
        }
		
		h.label.setText(R.string.start_list);
		
		return convertView;		
	}

	@Override
	public Object getItem(int position) 
	{
		// Positions past the end return null rather than throwing.
		if (position < mData.entries.size())
			return mData.entries.get(position);
		
		return null;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ItemHolder h = null;
		
		Participant p = (Participant)getItem(position);
		
		// Without an event config, or with no matching session, the session distance stays 0, so
		// the progress bar's maximum becomes 0.
		Event3 runner = null;
		if (App.eventConfig != null)
			runner = App.eventConfig.findSession(p.fieldB);
		
		if (convertView == null) 
		{
            h = new ItemHolder();
			convertView = mInflater.inflate(R.layout.race_list_row3, parent, false);
	
			h.title = (TextView) convertView.findViewById(R.id.itemTitle);
			h.subtitle = (TextView) convertView.findViewById(R.id.itemSubtitle);
			h.statusText = (TextView) convertView.findViewById(R.id.statusText);		
			h.distanceText = (TextView) convertView.findViewById(R.id.distanceText);
			h.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
			h.trackInfo = (TextView) convertView.findViewById(R.id.trackInfo);
			h.leftBar = (LinearLayout) convertView.findViewById(R.id.leftBar);
			h.rightBar = (LinearLayout) convertView.findViewById(R.id.rightBar);
			h.leftSegment = (FrameLayout) convertView.findViewById(R.id.leftSegment);
			h.rightSegment = (FrameLayout) convertView.findViewById(R.id.rightSegment);
	        
	        convertView.setTag(h);
		} 
		else 
		{
            h = (ItemHolder)convertView.getTag();
        }
		
		// Even positions get list_even and odd ones list_odd.
		if (position % 2 == 0)
		{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_even));
		} else
		{
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.list_odd));
		}
		
		h.title.setText(p.getDetailLine());
				
		// State 2 shows the time text and state 3 the label or time; any other state writes an
		// empty string so a recycled row loses its old subtitle.
		if (p.result.getState() == 2)
			h.subtitle.setText(p.result.getTimeText());
		else if (p.result.getState() == 3)
			h.subtitle.setText(p.result.getLabelOrTime());
		else
			h.subtitle.setText("");

		int sessionDistance = 0;	
		
		if (runner != null)
		{
			sessionDistance = runner.flags;
		}
		
		// No separator is added between the distance title resource and the distance string.
		String statusString = App.getStringResource(R.string.title_distance) + p.result.getDistanceString(true);
		h.statusText.setText(statusString);
		
		int resultDistance = p.result.getDistanceMeters();
		
		// The primary progress comes from getDistance and the secondary from getDistanceMeters,
		// both against the session distance as maximum.
		h.progressBar.setMax(sessionDistance);
		h.progressBar.setProgress(p.result.getDistance());
		h.progressBar.setSecondaryProgress(resultDistance);
		
		// Partial progress shows two decimals, e.g. 2500 of 10000 meters gives "2.50 km / " plus
		// the formatted session distance; zero, equal or greater distances use formatKilometers on
		// both sides.
		if (resultDistance > 0 && resultDistance < sessionDistance) 
		{
			h.distanceText.setText(String.format("%.2f km / %s km", resultDistance / 1000.0f, DimensionUtils.formatKilometers(sessionDistance)));
		}
		else 
		{
			h.distanceText.setText(DimensionUtils.formatKilometers(resultDistance) + " km / " + DimensionUtils.formatKilometers(sessionDistance) + " km");
		}
		
		WorkoutSummary wr = p.result;
		// A positive stationaryTime takes precedence; otherwise the splits' start time is used for
		// the comparison below.
		long lastSplit = 0;
		if (wr.stationaryTime > 0)
			lastSplit = wr.stationaryTime;
		else 
			lastSplit = wr.splits.startTime;
		
		// Example: notes.count 200 and lastSplit 50 give currentCount 150, rightWeight
		// (200-150)/200 = 0.25 and leftWeight 0.75, so the right segment takes a quarter of the
		// width.
		if (wr.notes != null && (lastSplit < wr.notes.count)) 
		{
			h.leftBar.setVisibility(View.VISIBLE);
			h.trackInfo.setText(StringUtils.concat(wr.notes.title,": ",wr.notes.label));	
			
			h.rightBar.setVisibility(View.VISIBLE);
			long maxCount = p.result.notes.count;
			long currentCount = maxCount - lastSplit;
			float rightWeight = (maxCount - currentCount) / (float)maxCount;
			float leftWeight = 1.0f - rightWeight;
			
			LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
					leftWeight);
			h.leftSegment.setLayoutParams(leftParams);
			LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
					rightWeight);
			h.rightSegment.setLayoutParams(rightParams);
		}
		else
		{
			// INVISIBLE rather than GONE keeps the bars' space, so rows keep the same height.
			h.leftBar.setVisibility(View.INVISIBLE);
			h.rightBar.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
    public final class HeaderHolder {
        public TextView label;
    }
    
    /**
     * Caches the row's child views in its tag so recycled rows skip repeated findViewById lookups.
     */
    public final class ItemHolder {
        public TextView title, subtitle, 
        		statusText, distanceText, trackInfo;
        public ProgressBar progressBar;
        
        public LinearLayout leftBar, rightBar;
        public FrameLayout leftSegment, rightSegment;
    }
    
	/**
	 * A null tracker invalidates the list; getCount then returns 0.
	 */
	public void reload(RaceTracker rt)
	{
		mData = rt;
		
		if (mData != null)
			notifyDataSetChanged();
		else
			notifyDataSetInvalidated();
	}	
}
