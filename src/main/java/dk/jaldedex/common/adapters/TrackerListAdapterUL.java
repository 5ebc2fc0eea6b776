/*
 * Lists race participants under one sticky "start list" header, with rows that can't be clicked.
 * For each participant getView finds the session in the app-wide event config and picks one of two
 * layouts. With fewer than two completed laps, the row shows a single distance bar against the
 * session distance. With more, it shows up to three bars, one per session lap with a positive
 * duration, each matched by name against the participant's recorded laps. Each layout keeps its
 * own holder type in the row tag, and reload swaps the tracker and notifies the list.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.util.DimensionUtils;

import app.util.ListUtils;

import adapter.StickyHeaderAdapter;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.util.Iterator;

import app.model.Event3;
import app.model.Lap;
import app.model.Participant;
import app.model.RaceTracker;
import app.model.Venue;

public class TrackerListAdapterUL extends BaseAdapter implements StickyHeaderAdapter
{
	private final LayoutInflater mInflater;
	private RaceTracker mData;
	private Context mContext;
	
	public TrackerListAdapterUL(Context context, RaceTracker rt)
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

	/**
	 * Together with areAllItemsEnabled and isEnabled returning false, this makes the list treat
	 * every row as disabled, so rows do not respond to clicks or selection.
	 */
	public boolean areAllItemsSelectable() {
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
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
		Participant runner = (Participant)getItem(position);

		// The session is found by the participant's fieldB value; its flags field serves as the
		// full session distance below.
		Event3 p = App.eventConfig.findSession(runner.fieldB);

		// The completed-lap count selects the layout: 0 or 1 gives the single-bar row, 2 or more
		// the three-bar row.
		if (p.getCompletedLapCount() < 2)
		{
			SimpleItemHolder h;
			
			// Both layouts share one recycling pool, so a recycled view whose tag holds the other
			// holder type is discarded and a fresh row is inflated.
			if (convertView == null || !(convertView.getTag() instanceof SimpleItemHolder)) {
				h = new SimpleItemHolder();
				
				convertView = mInflater.inflate(R.layout.race_list_row3, parent, false);
		
				h.title = (TextView) convertView.findViewById(R.id.itemTitle);
				h.subtitle = (TextView) convertView.findViewById(R.id.itemSubtitle);
				h.timeText = (TextView) convertView.findViewById(R.id.statusText);		
				h.distanceText = (TextView) convertView.findViewById(R.id.distanceText);
				h.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
						        
				convertView.setTag(h);
			} else {
				h = (SimpleItemHolder)convertView.getTag();
			}
			
			// Even positions get list_odd and odd positions list_even.
			if (position % 2 == 0)
				ListUtils.setBackgroundColor(mContext, R.color.list_odd, convertView);
			else
				ListUtils.setBackgroundColor(mContext, R.color.list_even, convertView);
			
			
			h.title.setText(runner.getDetailLine());
					
			if (runner.result.getState() == 2)
				h.subtitle.setText(runner.result.getTimeText());
			else if (runner.result.getState() == 3)
				h.subtitle.setText(runner.result.getLabelOrTime());
			else
				h.subtitle.setText("");
				
			// A space separates the distance title resource from the distance string.
			String statusString = App.getStringResource(R.string.title_distance) + " " + runner.result.getDistanceString(true);
			h.timeText.setText(statusString);
			
			// The session distance from flags is the bar maximum and the result's meters the
			// progress.
			int sessionDistance = p.flags;
			int resultDistance = runner.result.getDistanceMeters();
			
			h.progressBar.setMax(sessionDistance);
			h.progressBar.setProgress(resultDistance);
			
			// Partial progress shows two decimals, e.g. 750 of 5000 meters gives "0.75 km / " plus
			// the formatted session distance; 0 or at least the full distance uses
			// formatKilometers on both sides.
			if (resultDistance  > 0 && resultDistance < sessionDistance)
			{
				h.distanceText.setText(String.format("%.2f km / %s km", resultDistance / 1000.0f, DimensionUtils.formatKilometers(sessionDistance)));
			}
			else 
			{
				h.distanceText.setText(DimensionUtils.formatKilometers(resultDistance) + " km / " + DimensionUtils.formatKilometers(sessionDistance) + " km");
			}
			return convertView;
		}
		else
		{
			MultiProgressHolder h;
			
			if (convertView == null || !(convertView.getTag() instanceof MultiProgressHolder)) {
				h = new MultiProgressHolder();
				
				convertView = mInflater.inflate(R.layout.race_list_row4, parent, false);
		
				h.title = (TextView) convertView.findViewById(R.id.itemTitle);
				h.subtitle = (TextView) convertView.findViewById(R.id.itemSubtitle);
				
				h.firstLabel = (TextView) convertView.findViewById(R.id.firstLabel);
				h.firstDistance = (TextView) convertView.findViewById(R.id.distanceText1);
				h.firstProgress = (ProgressBar) convertView.findViewById(R.id.progressBar1);

				h.secondLabel = (TextView) convertView.findViewById(R.id.secondLabel);
				h.secondDistance = (TextView) convertView.findViewById(R.id.distanceText2);
				h.secondProgress = (ProgressBar) convertView.findViewById(R.id.progressBar2);
				
				h.thirdLabel = (TextView) convertView.findViewById(R.id.thirdLabel);
				h.thirdDistance = (TextView) convertView.findViewById(R.id.distanceText3);
				h.thirdProgress = (ProgressBar) convertView.findViewById(R.id.progressBar3);
				
				convertView.setTag(h);
			
			} else {
				h = (MultiProgressHolder)convertView.getTag();
			}
		
			if (position % 2 == 0)
				ListUtils.setBackgroundColor(mContext, R.color.list_odd, convertView);
			else
				ListUtils.setBackgroundColor(mContext, R.color.list_even, convertView);
		
			h.title.setText(runner.getDetailLine());
					
			if (runner.result.getState() == 2)
				h.subtitle.setText(runner.result.getTimeText());
			else if (runner.result.getState() == 3)
				h.subtitle.setText(runner.result.getLabelOrTime());
			else
				h.subtitle.setText("");
			
			// Each slot pairs a session lap (what to expect) with the participant's recorded venue
			// of the same name (what was done).
			Venue firstFound = null, secondFound = null, thirdFound = null;
			Lap firstLap = null, secondLap = null, thirdLap = null;
			
			// the first three laps with a positive duration get a progress row each
			Iterator<Lap> itLaps = p.laps.iterator();
			while (itLaps.hasNext())
			{
				Lap next = itLaps.next();
				
				// Laps whose duration is 0 or less are skipped, and any lap after the third filled
				// slot is ignored; each chosen lap's category becomes its row label.
				if (next.getDuration() > 0)
				{
					if (firstLap == null)
					{
						h.firstLabel.setText(next.category);
						firstLap = next;
					}
					else if (secondLap == null)
					{
						h.secondLabel.setText(next.category);
						secondLap = next;
					}
					else if (thirdLap == null)
					{
						h.thirdLabel.setText(next.category);
						thirdLap = next;
					}
				}
			}
			
			// Recorded venues are matched to the chosen laps by address equal to the lap name; if
			// several venues match one slot, the last match wins.
			Iterator<Venue> itTrack = runner.result.laps.iterator();
			while (itTrack.hasNext())
			{
				Venue t = itTrack.next();						
				
				// continue stops a venue that matched an earlier slot from also filling a later
				// one.
				if (firstLap != null && t.address.equals(firstLap.name))
				{
					firstFound = t;
					continue;
				}
					
				if (secondLap != null && t.address.equals(secondLap.name))
				{
					secondFound = t;
					continue;
				}
					
				if (thirdLap != null && t.address.equals(thirdLap.name))
				{
					thirdFound = t;
				}
			}
			
			// An unmatched or unfilled slot shows an empty bar against the whole session distance,
			// not a lap length.
			if (firstFound == null || firstLap == null)// not found, not complete, so set to 0 + full session distance
			{
				h.firstProgress.setMax(p.flags);
				h.firstProgress.setProgress(0);
				h.firstDistance.setText("0 km / " + DimensionUtils.formatKilometers(p.flags) + " km");
			}
			else// found, set current progress + posible complete distance
			{
				// A matched lap uses its duration as the bar maximum and the result's distance for
				// that lap name as progress.
				int resultDistanceFirst = runner.result.getDistanceForLabel(firstLap.name);
				h.firstProgress.setMax(firstLap.getDuration());
				h.firstProgress.setProgress(resultDistanceFirst);
				
				// ProgressBar clamps progress to its maximum, so this test is false once the
				// distance reaches the lap length: 3200 of 5000 prints "3.20 km / ...", while 6000
				// counts as complete and prints formatKilometers(6000).
				if (h.firstProgress.getProgress() < h.firstProgress.getMax()) // not complete
				{
					h.firstDistance.setText(String.format("%.2f km / %s km", (resultDistanceFirst / 1000.0f), DimensionUtils.formatKilometers(firstLap.getDuration())));
				}
				else // complete!
				{
					h.firstDistance.setText(DimensionUtils.formatKilometers(resultDistanceFirst) + " km / " + DimensionUtils.formatKilometers(firstLap.getDuration()) + " km");
				}	
			}
			
			if (secondFound == null || secondLap == null)// not found, not complete, so set to 0 + full session distance
			{
				h.secondProgress.setMax(p.flags);
				h.secondProgress.setProgress(0);
				h.secondDistance.setText("0 km / " + DimensionUtils.formatKilometers(p.flags) + " km");
			}
			else// found, set current progress + posible complete distance
			{
				int resultDistanceSecond = runner.result.getDistanceForLabel(secondLap.name);
				h.secondProgress.setMax(secondLap.getDuration());
				h.secondProgress.setProgress(resultDistanceSecond);
				
				if (h.secondProgress.getProgress() < h.secondProgress.getMax()) // not complete
				{
					h.secondDistance.setText(String.format("%.2f km / %s km", (resultDistanceSecond / 1000.0f), DimensionUtils.formatKilometers(secondLap.getDuration())));
				}
				else // complete!
				{
					h.secondDistance.setText(DimensionUtils.formatKilometers(resultDistanceSecond) + " km / " + DimensionUtils.formatKilometers(secondLap.getDuration()) + " km");
				}	
			}
			
			if (thirdFound == null || thirdLap == null)// not found, not complete, so set to 0 + full session distance
			{
				h.thirdProgress.setMax(p.flags);
				h.thirdProgress.setProgress(0);
				h.thirdDistance.setText("0 km / " + DimensionUtils.formatKilometers(p.flags) + " km");
			}
			else// found, set current progress + posible complete distance
			{
				int resultDistanceThird = runner.result.getDistanceForLabel(thirdLap.name);
				h.thirdProgress.setMax(thirdLap.getDuration());
				h.thirdProgress.setProgress(resultDistanceThird);
				
				if (h.thirdProgress.getProgress() < h.thirdProgress.getMax()) // not complete
				{
					h.thirdDistance.setText(String.format("%.2f km / %s km", resultDistanceThird / 1000.0f, DimensionUtils.formatKilometers(thirdLap.getDuration())));
				}
				else // complete!
				{
					h.thirdDistance.setText(DimensionUtils.formatKilometers(resultDistanceThird) + " km / " + DimensionUtils.formatKilometers(thirdLap.getDuration()) + " km");
				}	
			}
		}
		
		p.getCompletedLapCount();
		
		return convertView;
	}
	
	/**
	 * Holder for the single-bar layout; its type also marks which layout a recycled view holds.
	 */
	public final class SimpleItemHolder {
		public TextView title, subtitle, timeText, distanceText;
		public ProgressBar progressBar;
	}
	
	/**
	 * Holder for the three-bar layout; each label, distance and progress group is filled from one
	 * lap slot.
	 */
	public final class MultiProgressHolder {
		public TextView title, subtitle;
		
		public TextView firstLabel, firstDistance;
		public ProgressBar firstProgress;
		
		public TextView secondLabel, secondDistance;
		public ProgressBar secondProgress;
		
		public TextView thirdLabel, thirdDistance;
		public ProgressBar thirdProgress;
	}
	
	public final class HeaderHolder {
		public TextView label;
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
