/*
 * Feeds a non-clickable, sticky-header list of one participant's details: an info row with the
 * current or final result, then rows for lap splits. getCount, getItemViewType, getSplitIndex and
 * getSplitResult must agree on the row layout. Outside landscape, position 0 is the info row. The
 * is_outrun resource adds a start row before the laps. The laps of all groups then follow in group
 * order, or a single split row when nothing is grouped. A trailing row is added when
 * use_footer_summary is set or a group ends in a selected lap, and it becomes a note row when laps
 * are grouped. reload swaps the participant and orientation and notifies the list so positions are
 * recomputed.
 */
package dk.jaldedex.common.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import dk.jaldedex.common.R;

import app.util.ListUtils;

import adapter.StickyHeaderAdapter;

import dk.jaldedex.common.data.App;

import java.util.List;

import app.model.Event2;
import app.model.Event3;
import app.model.Participant;
import app.model.Venue;
import app.model.WorkoutSummary;

public class ParticipantListAdapter extends BaseAdapter implements StickyHeaderAdapter {
    /**
     * View type ids returned by getItemViewType; getHeaderId reuses them as header ids.
     */
    protected static final int TYPE_PARTICIPANT_INFO = 0;
    protected static final int TYPE_SPLIT_RESULTS = 1;
    protected static final int TYPE_SPLIT_NOTE = 2;

    protected Context mContext;
    protected final LayoutInflater mInflater;
    /**
     * Shared by every row; null means the list has no rows.
     */
    protected Participant mData;
    /**
     * Used only to look up the participant's session for the finish label.
     */
    protected Event2 mEvent;
    /**
     * Any orientation but landscape, including this undefined start value, reserves position 0 for
     * the info row.
     */
    protected int mOrientation = android.content.res.Configuration.ORIENTATION_UNDEFINED;

    /**
     * Keeps the current orientation, so only the participant changes.
     */
    public void reload(Participant newData)
    {
	reload(newData, mOrientation);
    }

    public void reload(Participant newData, int orientation)
    {
	mData = newData;
	// Orientation decides whether position 0 is the info row, so it is stored before the list is
	// notified.
	mOrientation = orientation;

	// Null data invalidates the list instead of reporting a change. getCount then reports no
	// rows.
	if (newData != null)
	{
	    notifyDataSetChanged();
	}
	else
	{
	    notifyDataSetInvalidated();
	}
    }

    /**
     * Caches the info row's views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    public static final class ParticipantViewHolder {
        public TextView nameView;
        public TextView clubView;
        public TextView startTimeView;
        public TextView finishView;
        public TextView paceView;
        public TextView labelOneView;

        public TextView statusView;
        public TextView labelTwoView;
        public TextView valueView;
        public TextView valueDetailView;
        public TextView valueTotalView;
        public TextView extraRowView;

        public TextView rowOneView;
        public TextView rowTwoView;
        public TextView rowThreeView;

        public TextView sectionOneView;
        public TextView sectionTwoView;
        public TextView sectionThreeView;

        public TextView splitsTotalOneView;
        public TextView splitsTotalTwoView;
        public TextView splitsTotalThreeView;

        public Button flagButton;
        public Button paceButton;

        public View splitsRow;
    }

    /**
     * Caches a split row's views in the row's tag. splitTotalView is null-checked once in getView.
     */
    public static final class SplitViewHolder {
        public TextView splitNameView;
        public TextView splitTimeView;
        public TextView splitPaceView;
	    public TextView splitSpeedView;
        public TextView splitTotalView;
    }

    public ParticipantListAdapter(Context context, Participant data, Event2 event) {
	super();

	mContext = context;
	mData = data;
	mEvent = event;
	mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Example: portrait, is_outrun on, groups of 3 and 2 laps, use_footer_summary off and no group
     * ending in a selected lap gives 1 + 1 + 5 = 7 rows. If the second group's last lap is
     * selected, a trailing row makes it 8. Null data gives 0.
     */
    public int getCount() {
	int count = 0;
	if (mOrientation != Configuration.ORIENTATION_LANDSCAPE && mData != null)
	{
	    count++;
	}

	if (mData != null)
	{
	    if (App.getBooleanResource(R.bool.is_outrun))
	    {
	        count++;
	    }

	    // The footer summary resource forces the trailing row; otherwise it is added only when
	    // some group's last lap is selected.
	    boolean hasSelectedLap = App.getBooleanResource(R.bool.use_footer_summary);

	    if(mData.result.getGroupedLaps().size() > 0)
	    {
		    for (List<Venue> group : mData.result.getGroupedLaps())
		    {
			    count += group.size();
			    if (group.get(group.size() - 1).selected)
                {
                    hasSelectedLap = true;
                }
		    }
	    }
	    else
	    {
	        // Without grouped laps, one split row is still counted, and getSplitResult then reads
	        // from the plain laps list.
	        count++;
	    }

	    if (hasSelectedLap)
	    {
		count++;
	    }
	}

	return count;
    }

    @Override
    public int getViewTypeCount()
    {
	// Landscape never yields the info type, so fewer types are reported there unless the footer
	// summary is on.
	if (!App.getBooleanResource(R.bool.use_footer_summary) && mOrientation == Configuration.ORIENTATION_LANDSCAPE)
	{
	    return 2;
	}

	return 3;
    }

    @Override
    public long getHeaderId(int position)
    {
	// Note rows take the split header id, so the sticky header keeps showing the split header over
	// them. Info rows have header id 0 and split rows id 1.
	int viewType = getItemViewType(position);

	if (viewType == TYPE_SPLIT_NOTE)
	{
	    viewType = TYPE_SPLIT_RESULTS;
	}

	return viewType;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {

	View view = convertView;
	int viewType = getItemViewType(position);

	// A new header is inflated on each call; convertView is returned only for a type with no case
	// here.
	switch (viewType)
	{
	    case TYPE_PARTICIPANT_INFO:
		view = mInflater.inflate(R.layout.list_participantheader, parent, false);
		TextView text = (TextView) view.findViewById(R.id.text);
		text.setText(mContext.getString(R.string.participant_info));
		break;
	    case TYPE_SPLIT_RESULTS:
		view = mInflater.inflate(R.layout.list_splitheader, parent, false);
		break;
	}

	return view;
    }

    public Object getItem(int position)
    {
	// Every position returns the participant itself, so rows differ by position, not by item.
	// getView returns convertView unbound when this is null.
	return mData;
    }

    public long getItemId(int position) {
	return position;
    }

    @Override
    public int getItemViewType(int index)
    {
	int viewType = TYPE_PARTICIPANT_INFO;

	// Position 0 is the info row only outside landscape; every other position is mapped through
	// the lap layout.
	if (index != 0 || mOrientation == Configuration.ORIENTATION_LANDSCAPE)
	{
        if(mData.result.getGroupedLaps().size() > 0)
        {
            // Example, portrait with is_outrun and groups of 3 and 2: index 1 gives listIndex 0,
            // the start row. Index 6 gives 5, then 4 after the start row, which falls in the
            // second group. Index 7 runs past both groups and becomes the note row.
            int listIndex = getSplitIndex(index);

            if (App.getBooleanResource(R.bool.is_outrun))
            {
                if (listIndex == 0)
                {
                    return TYPE_SPLIT_RESULTS;
                }
                listIndex--;
            }

            for (List<Venue> group : mData.result.getGroupedLaps())
            {
                if (listIndex < group.size())
                {
                    return TYPE_SPLIT_RESULTS;
                }
                listIndex -= group.size();
            }
            viewType = TYPE_SPLIT_NOTE;
        }
        else
        {
            // With no grouped laps, every non-info position is a split row, including any trailing
            // row counted by getCount.
            viewType = TYPE_SPLIT_RESULTS;
        }
	}

	return viewType;
    }

    public int getSplitIndex(int index)
    {
        // Removes the info row's place outside landscape, so portrait index 3 becomes 2. The
        // result still includes the outrun start row.
        int splitIndex = index;

        if (mOrientation != Configuration.ORIENTATION_LANDSCAPE)
        {
            splitIndex--;
        }

        return splitIndex;
    }

    /**
     * yindex counts laps only, after the info row and any start row are removed. With groups of 3
     * and 2, index 4 skips the first group and returns the second group's lap at 1. Null data, a
     * negative index or an index past the last lap gives null.
     */
    public Venue getSplitResult(int yindex)
    {
        int index = yindex;

        if (mData == null || index < 0)
        {
            return null;
        }

        // Grouped laps take precedence; the flat laps list is read only when there are no groups.
        if(mData.result.getGroupedLaps().size() > 0)
        {
            for (List<Venue> group : mData.result.getGroupedLaps())
            {
		if (index < group.size())
		{
		    return group.get(index);
		}
		index -= group.size();
            }
        }
        else if (index < mData.result.laps.size())
        {
            return (Venue) mData.result.laps.get(index);
        }

        return null;
    }

/*  Returns a view element for a row in the list
 */
    public View getView(int index, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ParticipantViewHolder participantHolder;

	    // Create the elements in the row
        Participant rowParticipant = (Participant) getItem(index);
	    int rowIndex = index;

	    // Null data leaves the row unbound; getCount reports no rows in that case anyway.
	    if (rowParticipant == null)
	    {
	        return rowView;
	    }

	    int viewType = getItemViewType(index);

	    switch (viewType)
	    {
		case TYPE_PARTICIPANT_INFO:
                if (rowView == null) {
                    participantHolder = new ParticipantViewHolder();
                    rowView = mInflater.inflate(R.layout.list_participant, parent, false);
                    participantHolder.nameView = (TextView) rowView.findViewById(R.id.name);
                    participantHolder.clubView = (TextView) rowView.findViewById(R.id.club);
                    participantHolder.startTimeView = (TextView) rowView.findViewById(R.id.starttime);
                    participantHolder.finishView = (TextView) rowView.findViewById(R.id.finish);
                    participantHolder.paceView = (TextView) rowView.findViewById(R.id.pace);

                    participantHolder.labelOneView = (TextView) rowView.findViewById(R.id.valuesLabelOne);

                    participantHolder.statusView = (TextView) rowView.findViewById(R.id.status);
                    participantHolder.labelTwoView = (TextView) rowView.findViewById(R.id.valuesLabelTwo);
                    participantHolder.valueView = (TextView) rowView.findViewById(R.id.value);
                    participantHolder.valueDetailView = (TextView) rowView.findViewById(R.id.valueDetail);
                    participantHolder.valueTotalView = (TextView) rowView.findViewById(R.id.valueTotal);

                    participantHolder.rowOneView = (TextView) rowView.findViewById(R.id.valuesRowOne);
                    participantHolder.rowTwoView = (TextView) rowView.findViewById(R.id.valuesRowTwo);
                    participantHolder.rowThreeView = (TextView) rowView.findViewById(R.id.valuesRowThree);

                    participantHolder.sectionOneView = (TextView) rowView.findViewById(R.id.splitsRowOne);
                    participantHolder.sectionTwoView = (TextView) rowView.findViewById(R.id.splitsRowTwo);
                    participantHolder.sectionThreeView = (TextView) rowView.findViewById(R.id.splitsRowThree);

                    participantHolder.splitsTotalOneView = (TextView) rowView.findViewById(R.id.splitsTotalOne);
                    participantHolder.splitsTotalTwoView = (TextView) rowView.findViewById(R.id.splitsTotalTwo);
                    participantHolder.splitsTotalThreeView = (TextView) rowView.findViewById(R.id.splitsTotalThree);

                    participantHolder.extraRowView = (TextView) rowView.findViewById(R.id.extra);

                    participantHolder.flagButton = (Button) rowView.findViewById(R.id.flags);
                    participantHolder.paceButton = (Button) rowView.findViewById(R.id.pacebutton);
                    participantHolder.splitsRow = (View)rowView.findViewById(R.id.splitsItem);

                    rowView.setTag(participantHolder);
                } else {
                    participantHolder = (ParticipantViewHolder) rowView.getTag();
                }

                participantHolder.nameView.setText(rowParticipant.getFullName());
                participantHolder.clubView.setText(rowParticipant.getBibLabel());
                participantHolder.startTimeView.setText(rowParticipant.getNationLabel());
                participantHolder.finishView.setText(rowParticipant.getTeamName());
                participantHolder.paceView.setText(rowParticipant.formatAnnotations());

		// State 2 shows live values with the current speed. Any other state shows the final label
		// or time with the average speed and hides the extra row.
		if (rowParticipant.result.getState() == 2)
		{
		    participantHolder.valueView.setText(rowParticipant.result.getTimeText());
		    participantHolder.valueDetailView.setText(rowParticipant.result.getDistanceText(false));
		    participantHolder.valueTotalView.setText(WorkoutSummary.formatPace(rowParticipant.result.getCurrentSpeed()).concat(""));
		    participantHolder.labelOneView.setText(mContext.getString(R.string.stepcounts));
		    participantHolder.labelTwoView.setText(mContext.getString(R.string.stepspeed));

		    // Unpinned splits are marked live in bold; pinned ones are marked latest in normal
		    // weight.
		    if (!rowParticipant.result.splits.pinned)
		    {
			participantHolder.statusView.setText(mContext.getString(R.string.live));
			ListUtils.setTextColor(mContext, R.color.racewire_black, participantHolder.statusView);
            participantHolder.statusView.setTypeface(participantHolder.statusView.getTypeface(), Typeface.BOLD);
		    }
		    else
		    {
			participantHolder.statusView.setText(mContext.getString(R.string.latest));
            ListUtils.setTextColor(mContext, R.color.racewire_black, participantHolder.statusView);
            participantHolder.statusView.setTypeface(participantHolder.statusView.getTypeface(), Typeface.NORMAL);
		    }
            participantHolder.extraRowView.setVisibility(View.VISIBLE);
        } else {
		    participantHolder.valueView.setText(rowParticipant.result.getLabelOrTime());
            participantHolder.valueTotalView.setText(WorkoutSummary.formatPace(rowParticipant.result.getAverageSpeed()).concat(""));

            // A zero or negative distance shows a fixed 0.00 instead of the distance string.
            if(rowParticipant.result.getDistance() > 0){
                participantHolder.valueDetailView.setText(rowParticipant.result.getDistanceString(false));
            }else{
                participantHolder.valueDetailView.setText(String.format("%.02f", 0.0f));
            }
            participantHolder.labelOneView.setText(mContext.getString(R.string.stepcounts));
		    participantHolder.labelTwoView.setText(mContext.getString(R.string.stepspeeds));
            participantHolder.statusView.setText(mContext.getString(R.string.averages));
            ListUtils.setTextColor(mContext, R.color.racewire_black, participantHolder.statusView);
            participantHolder.statusView.setTypeface(participantHolder.statusView.getTypeface(), Typeface.NORMAL);
            participantHolder.extraRowView.setVisibility(View.GONE);
        }
                participantHolder.rowOneView.setText(rowParticipant.result.getStepCountText());
                participantHolder.rowTwoView.setText(rowParticipant.result.getDescentText());
                participantHolder.rowThreeView.setText(rowParticipant.result.getAscentText());

                // The section row is shown only for state 3 with a positive step count and a
                // positive upPercentBase. Each total label replaces [total] in percentfrombase
                // with a base value.
                if(	rowParticipant.result.getStepCount() > 0
                        && rowParticipant.result.upPercentBase > 0
                        && rowParticipant.result.getState() == 3)
                {
                    participantHolder.splitsRow.setVisibility(View.VISIBLE);
                    participantHolder.sectionOneView.setText(rowParticipant.result.getUpPercentText());
                    participantHolder.sectionTwoView.setText(rowParticipant.result.getFlatPercentText());
                    participantHolder.sectionThreeView.setText(rowParticipant.result.getDownPercentText());
                    participantHolder.splitsTotalOneView.setText(App.getStringResource(R.string.percentfrombase).replace("[total]", Integer.toString(rowParticipant.result.upPercentBase)));
                    participantHolder.splitsTotalTwoView.setText(App.getStringResource(R.string.percentfrombase).replace("[total]", Integer.toString(rowParticipant.result.downPercentBase)));
                    participantHolder.splitsTotalThreeView.setText(App.getStringResource(R.string.percentfrombase).replace("[total]", Integer.toString(rowParticipant.result.flatPercentBase)));
                }
                else
                {
                    participantHolder.splitsRow.setVisibility(View.GONE);
                }

                // Favorites get the flag on and, when use_instant_pace is set, a visible pace
                // button. Non-favorites get the flag off and a hidden pace button. subscribed only
                // picks the pace button's drawable.
                if (rowParticipant.favorite) {
                    participantHolder.flagButton.setBackgroundResource(R.drawable.flag_circle_on);
                    if(App.getBooleanResource(R.bool.use_instant_pace)){
                        participantHolder.paceButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    participantHolder.flagButton.setBackgroundResource(R.drawable.flag_circle_off);
                    participantHolder.paceButton.setVisibility(View.GONE);
                }

                if (rowParticipant.subscribed) {
                    participantHolder.paceButton.setBackgroundResource(R.drawable.pace_button_on);
                } else {
                    participantHolder.paceButton.setBackgroundResource(R.drawable.pace_button_off);
                }
		    break;

		case TYPE_SPLIT_RESULTS:
		SplitViewHolder viewHolder;

            if (rowView == null) {
                    rowView = mInflater.inflate(R.layout.list_splits, parent, false);
                    viewHolder = new SplitViewHolder();
                    viewHolder.splitNameView = (TextView) rowView.findViewById(R.id.splitName);
                    viewHolder.splitTimeView = (TextView) rowView.findViewById(R.id.splitTime);
                    viewHolder.splitPaceView = (TextView) rowView.findViewById(R.id.splitPace);
		    viewHolder.splitSpeedView = (TextView) rowView.findViewById(R.id.splitSpeed);
                    viewHolder.splitTotalView = (TextView) rowView.findViewById(R.id.splitTotal);

                    rowView.setTag(viewHolder);
                } else {
                    viewHolder = (SplitViewHolder) rowView.getTag();
                }

	    // Stripes alternate on the raw list position, before the info row offset below is removed.
	    // A blank row later overrides this with light gray.
	    if (rowIndex % 2 == 0) {
                    ListUtils.setBackgroundColor(mContext, R.color.racewire_white, rowView);
                } else {
                    ListUtils.setBackgroundColor(mContext, R.color.racewire_gray_medium, rowView);
                }

	    // Removes the info row's place, which landscape does not have.
	    rowIndex = getSplitIndex(index);
	    // The outrun start row shows a zero split with the moving time as its total. It stays
	    // blank in light gray when movingTime is not positive.
	    if (App.getBooleanResource(R.bool.is_outrun) && rowIndex == 0)
	    {
		if (rowParticipant.result.movingTime > 0)
		{
		    viewHolder.splitNameView.setText("Start");
		    viewHolder.splitTimeView.setText("0:00");
		    viewHolder.splitPaceView.setText("-");
		    viewHolder.splitSpeedView.setText("-");
		    viewHolder.splitTotalView.setText(rowParticipant.result.getMovingTimeText());
		}
		else
		{
		    viewHolder.splitNameView.setText("");
		    viewHolder.splitTimeView.setText("");
		    viewHolder.splitPaceView.setText("");
		    viewHolder.splitSpeedView.setText("");
		    viewHolder.splitTotalView.setText("");
		    ListUtils.setBackgroundColor(mContext, R.color.racewire_gray_light, rowView);
		}
	    }
	    else
	    {
		Venue lap;
		// With is_outrun, rowIndex 0 is the start row, so lap indexes shift down by one; for
		// example, portrait position 2 reads lap 0.
		if (App.getBooleanResource(R.bool.is_outrun))
		{
		    lap = getSplitResult(rowIndex - 1);
		}
		else
		{
		    lap = getSplitResult(rowIndex);
		}


                if (lap != null) {
			// The split is labeled as the finish when the session found by the participant's
			// fieldB has flags equal to the lap's distanceMeters. Otherwise the lap's distance
			// text is shown.
			final Event3 event = mEvent.findSession(rowParticipant.fieldB);

			if (event != null && event.flags == lap.distanceMeters)
			{
			    viewHolder.splitNameView.setText(mContext.getResources().getString(R.string.finish_text));
			}
			else
			{
			    viewHolder.splitNameView.setText(lap.getDistanceText());
			}
                    viewHolder.splitTimeView.setText(WorkoutSummary.formatHms(lap.rating));
                    viewHolder.splitPaceView.setText(WorkoutSummary.formatHms(lap.reviewCount));
		    // A closeFlag of 2 shows latitude as a plain two-decimal number; any other value
		    // formats it as a pace.
		    viewHolder.splitSpeedView.setText(lap.closeFlag == 2 ? String.format("%.2f", lap.latitude) : WorkoutSummary.formatPace(lap.latitude));
		    if (viewHolder.splitTotalView != null) {
			// The total column formats the lap's rating plus movingTime, so a rating of 300 and a
			// movingTime of 60 format 360.
			final int total_time = rowParticipant.result.movingTime;
			viewHolder.splitTotalView.setText(WorkoutSummary.formatHms(lap.rating + total_time));
		    }

		    // Selected laps are dimmed to dark gray italics, others are black bold. Both branches
		    // set color and style, so a recycled row never keeps the other look.
		    if (lap.selected)
		    {
			    ListUtils.setTextColor(mContext, R.color.racewire_gray_dark, viewHolder.splitNameView);
			    ListUtils.setTextColor(mContext, R.color.racewire_gray_dark, viewHolder.splitTimeView);
			    ListUtils.setTextColor(mContext, R.color.racewire_gray_dark, viewHolder.splitPaceView);
			    ListUtils.setTextColor(mContext, R.color.racewire_gray_dark, viewHolder.splitSpeedView);
			    ListUtils.setTextColor(mContext, R.color.racewire_gray_dark, viewHolder.splitTotalView);
			    viewHolder.splitNameView.setTypeface(viewHolder.splitNameView.getTypeface(), Typeface.ITALIC);
			    viewHolder.splitTimeView.setTypeface(viewHolder.splitTimeView.getTypeface(), Typeface.ITALIC);
			    viewHolder.splitPaceView.setTypeface(viewHolder.splitPaceView.getTypeface(), Typeface.ITALIC);
			    viewHolder.splitSpeedView.setTypeface(viewHolder.splitSpeedView.getTypeface(), Typeface.ITALIC);
			    viewHolder.splitTotalView.setTypeface(viewHolder.splitSpeedView.getTypeface(), Typeface.ITALIC);
		    }
		    else
		    {
			    ListUtils.setTextColor(mContext, R.color.racewire_black, viewHolder.splitNameView);
			    ListUtils.setTextColor(mContext, R.color.racewire_black, viewHolder.splitTimeView);
			    ListUtils.setTextColor(mContext, R.color.racewire_black, viewHolder.splitPaceView);
			    ListUtils.setTextColor(mContext, R.color.racewire_black, viewHolder.splitSpeedView);
			    ListUtils.setTextColor(mContext, R.color.racewire_black, viewHolder.splitTotalView);
			    viewHolder.splitNameView.setTypeface(viewHolder.splitNameView.getTypeface(), Typeface.BOLD);
			    viewHolder.splitTimeView.setTypeface(viewHolder.splitTimeView.getTypeface(), Typeface.BOLD);
			    viewHolder.splitPaceView.setTypeface(viewHolder.splitPaceView.getTypeface(), Typeface.BOLD);
			    viewHolder.splitSpeedView.setTypeface(viewHolder.splitSpeedView.getTypeface(), Typeface.BOLD);
			    viewHolder.splitTotalView.setTypeface(viewHolder.splitSpeedView.getTypeface(), Typeface.BOLD);
		    }
                } else {
                    // With no lap at this index, the row is blanked and painted light gray over
                    // the stripe.
                    viewHolder.splitNameView.setText("");
                    viewHolder.splitTimeView.setText("");
                    viewHolder.splitPaceView.setText("");
			viewHolder.splitSpeedView.setText("");
                    viewHolder.splitTotalView.setText("");
			ListUtils.setBackgroundColor(mContext, R.color.racewire_gray_light, rowView);
                }
            }
		break;

		case TYPE_SPLIT_NOTE:
		    // Note rows are a fixed layout with nothing to bind, so a recycled note view is
		    // returned as is.
		    if (rowView == null)
		    {
			rowView = mInflater.inflate(R.layout.list_splitnote, parent, false);
		    }
		break;
	}

	    // Return the row view
        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
	// Every row is disabled, so the list offers no selection or item clicks on any row.
	return false;
    }
}
