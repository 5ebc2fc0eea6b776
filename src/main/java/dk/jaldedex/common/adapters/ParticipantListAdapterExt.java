/*
 * Binds the rows of a participant detail list, with the layout for each position chosen by the
 * base adapter's getItemViewType: type 0 is the participant card, type 1 a split line and type 2 a
 * plain section divider. Each type inflates its own layout once and keeps its child views in a
 * holder stored as the view tag, so recycled views skip the lookups. The card fills time,
 * counters, an optional percentage breakdown and the favourite buttons from the row's result.
 * Split rows combine getSplitResult with the event's session data and the row's moving time. Every
 * bound field is reset on each call because views are reused between positions.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.model.Event2;
import app.model.Event3;
import app.model.Participant;
import app.model.Venue;
import app.model.WorkoutSummary;

import support.content.ContextColors;

import dk.jaldedex.common.data.App;

public class ParticipantListAdapterExt extends ParticipantListAdapter {
    /**
     * Passes everything straight to the base adapter, which provides the mInflater, mData, mEvent
     * and mContext fields used below.
     */
    public ParticipantListAdapterExt(Context context, Participant root, Event2 event) {
        super(context, root, event);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = convertView;
        Participant row = (Participant)getItem(position);
        // When the base returns no participant for this position, the recycled view is returned as
        // it is, and it may be null.
        if(row == null) {
            return rowView;
        }

        int type = getItemViewType(position);
        // Each case casts the tag to its own holder type. That only works because ListView hands
        // back a convertView built for the same view type, so each case must store a tag of its
        // own holder class.
        switch(type) {
            // Participant row
            case 0:
                RowHolder holder = null;

                // For a new row, the participant layout is inflated and every child is looked up
                // once; later calls get the holder back from the tag.
                if (rowView == null) {

                    rowView = mInflater.inflate(R.layout.item_participant_athlete, parent, false);

                    holder = new RowHolder();
                    holder.name = (TextView)rowView.findViewById(R.id.name);
                    holder.club = (TextView)rowView.findViewById(R.id.club);
                    holder.category = (TextView)rowView.findViewById(R.id.category);
                    holder.detail = (TextView)rowView.findViewById(R.id.detail);
                    holder.gender = (TextView)rowView.findViewById(R.id.gender);

                    holder.time = (TextView)rowView.findViewById(R.id.liveTime);
                    holder.ageGroup = (TextView)rowView.findViewById(R.id.ageGroup);
                    holder.status = (TextView)rowView.findViewById(R.id.liveStatus);
                    holder.rank = (TextView)rowView.findViewById(R.id.rank);

                    holder.firstSplit = (TextView)rowView.findViewById(R.id.firstSplit);
                    holder.secondSplit = (TextView)rowView.findViewById(R.id.secondSplit);
                    holder.thirdSplit = (TextView)rowView.findViewById(R.id.thirdSplit);

                    holder.totalFirst = (TextView)rowView.findViewById(R.id.totalFirst);
                    holder.totalSecond = (TextView)rowView.findViewById(R.id.totalSecond);
                    holder.totalThird = (TextView)rowView.findViewById(R.id.totalThird);

                    holder.splitsContainer = rowView.findViewById(R.id.splitsContainer);

                    holder.upButton = (Button)rowView.findViewById(R.id.upButton);
                    holder.downButton = (Button)rowView.findViewById(R.id.downButton);
                    rowView.setTag(holder);

                } else {
                    holder = (RowHolder)rowView.getTag();
                }

                holder.name.setText(row.getFullName());
                holder.club.setText(row.getBibLabel());
                holder.category.setText(row.getTeamName());

                // The detail text defaults to "-". When heartRateMin is above zero, it shows that
                // value with the lbl_heartrate label. If heartRateMax is also positive, that value
                // divided by 1000 is added with one decimal and "km", so 150 and 12345 give "150
                // <label> (12.3 km)". Otherwise a non-empty distanceTitle is used. row.result and
                // distanceTitle must not be null.
                String detailText = "-";
                if(row.result.heartRateMin > 0) {

                    if(row.result.heartRateMax > 0) {
                        detailText = String.format("%d %s (%.1f km)", row.result.heartRateMin, App.getStringResource(R.string.lbl_heartrate), (float)row.result.heartRateMax/1000.0f);
                    } else {
                        detailText = String.format("%d %s", row.result.heartRateMin, App.getStringResource(R.string.lbl_heartrate));
                    }

                } else if (!row.distanceTitle.isEmpty()){
                    detailText = row.distanceTitle;
                }

                holder.detail.setText(detailText);

                // formatAnnotations is kept only when it yields at least two characters; an empty
                // or one-character result falls through to the code-based label below.
                String genderText = row.formatAnnotations();

                // Fall back to a label derived from the gender code
                if(genderText.length() <= 1) {
                    // The field starts empty, so a code without a recognised first letter leaves
                    // the gender label blank. fieldA must not be null.
                    genderText = "";

                    if (row.fieldA.startsWith("M")) {
                        genderText = App.getStringResource(R.string.lbl_male);

                    } else if (row.fieldA.startsWith("W")) {
                        genderText = App.getStringResource(R.string.lbl_female);

                    } else if (row.fieldA.startsWith("X")) {
                        genderText = App.getStringResource(R.string.lbl_nonbinary);

                    }
                }

                holder.gender.setText(genderText);

                // State 2 shows the plain time text; every other state uses getLabelOrTime.
                if(row.result.getState() == 2) {
                    holder.time.setText(row.result.getTimeText());

                } else {
                    holder.time.setText(row.result.getLabelOrTime());
                }

                // ageGroup, status and rank receive the step count, descent and ascent texts of
                // the result, in that order.
                holder.ageGroup.setText(row.result.getStepCountText());
                holder.status.setText(row.result.getDescentText());
                holder.rank.setText(row.result.getAscentText());

                // The breakdown appears only when the step count and upPercentBase are both
                // positive and the state is 3. Otherwise the whole container is hidden, so a
                // recycled row cannot show values left over from another participant.
                if(row.result.getStepCount() > 0 && row.result.upPercentBase > 0 && row.result.getState() == 3) {
                    holder.splitsContainer.setVisibility(View.VISIBLE);

                    holder.firstSplit.setText(row.result.getUpPercentText());
                    holder.secondSplit.setText(row.result.getFlatPercentText());
                    holder.thirdSplit.setText(row.result.getDownPercentText());

                    // Each total line replaces the "[total]" placeholder of lbl_total_bath with a
                    // base count: upPercentBase for the first line, downPercentBase for the second
                    // and flatPercentBase for the third. For example, an upPercentBase of 40 puts
                    // "40" where the placeholder was.
                    holder.totalFirst.setText(App.getStringResource(R.string.lbl_total_bath).replace("[total]", Integer.toString(row.result.upPercentBase)));
                    holder.totalSecond.setText(App.getStringResource(R.string.lbl_total_bath).replace("[total]", Integer.toString(row.result.downPercentBase)));
                    holder.totalThird.setText(App.getStringResource(R.string.lbl_total_bath).replace("[total]", Integer.toString(row.result.flatPercentBase)));

                } else {
                    holder.splitsContainer.setVisibility(View.GONE);
                }

                // A favourite gets the filled button background. The down button is made visible
                // only when enable_favourites_split is set; if it is not set, the button keeps the
                // visibility the layout or a recycled row gave it. Non-favourites always hide it.
                if(row.favorite == true) {
                    holder.upButton.setBackgroundResource(R.drawable.favourite_button_set);

                    if(App.getBooleanResource(R.bool.enable_favourites_split)) {
                        holder.downButton.setVisibility(View.VISIBLE);
                    }

                } else {
                    holder.upButton.setBackgroundResource(R.drawable.favourite_button);
                    holder.downButton.setVisibility(View.GONE);
                }

                // The star background follows subscribed independently of favorite, so it is set
                // even while the button is hidden.
                if(row.subscribed == true) {
                    holder.downButton.setBackgroundResource(R.drawable.favourite_button_star_set);

                } else {
                    holder.downButton.setBackgroundResource(R.drawable.favourite_button_star);
                }

                break;

            // Split row
            case 1:
                SplitRowHolder splitHolder = null;

                // For a new split row, the split layout is inflated and its five cells are cached
                // in a SplitRowHolder tag.
                if (rowView == null) {

                    rowView = mInflater.inflate(R.layout.item_participant_split, parent, false);

                    splitHolder = new SplitRowHolder();
                    splitHolder.splitName = (TextView)rowView.findViewById(R.id.splitName);
                    splitHolder.splitTime = (TextView)rowView.findViewById(R.id.splitTime);
                    splitHolder.splitRank = (TextView)rowView.findViewById(R.id.splitRank);
                    splitHolder.splitSpeed = (TextView)rowView.findViewById(R.id.splitSpeed);
                    splitHolder.splitTotal = (TextView)rowView.findViewById(R.id.splitTotal);
                    rowView.setTag(splitHolder);

                } else {
                    splitHolder = (SplitRowHolder)rowView.getTag();
                }

                // From here on, position is one less than the list position. The striping, the
                // start-row check and getSplitResult all use this shifted value.
                position--;

                // Handle odd/even
                if(position % 2 == 0) {
                    // Even shifted indexes get background4 and odd ones get background3. List
                    // position 1 becomes 0 and so gets background4.
                    rowView.setBackgroundColor(ContextColors.getColor(mContext, R.color.background4));
                } else {
                    rowView.setBackgroundColor(ContextColors.getColor(mContext, R.color.background3));
                }

                // With show_split_start on, shifted index 0 is a synthetic start row. If the base
                // data's movingTime is positive, the row shows "Start", "0:00", dashes and the
                // moving-time text as the total; otherwise every cell is blanked and the row is
                // dimmed. The break skips the split lookup below.
                if(App.getBooleanResource(R.bool.show_split_start) && position == 0) {
                    if(mData.result.movingTime > 0) {
                        splitHolder.splitName.setText("Start");
                        splitHolder.splitTime.setText("0:00");
                        splitHolder.splitRank.setText("-");
                        splitHolder.splitSpeed.setText("-");
                        splitHolder.splitTotal.setText(mData.result.getMovingTimeText());

                    } else {
                        splitHolder.splitName.setText("");
                        splitHolder.splitTime.setText("");
                        splitHolder.splitRank.setText("");
                        splitHolder.splitSpeed.setText("");
                        splitHolder.splitTotal.setText("");

                        rowView.setBackgroundColor(ContextColors.getColor(mContext, R.color.background_dim));
                    }

                    break;
                }

                Venue split = null;

                // When the start row is present, split indexes drop by one more: list position 2
                // becomes shifted 1 and calls getSplitResult(0). Without the start row, list
                // position 1 already maps to getSplitResult(0).
                if(App.getBooleanResource(R.bool.show_split_start)) {
                    split = getSplitResult(position - 1); // Offset for start time.
                } else {
                    split = getSplitResult(position);
                }

                // A null from getSplitResult blanks every cell and dims the row, overriding the
                // stripe colour; otherwise the cells are filled from the split.
                if(split != null) {
                    // Get stage data.
                    Event3 session = mEvent.findSession(row.fieldB);

                    // Distance text
                    if(session != null && session.flags == split.distanceMeters) {
                        // Reached when a session is found for the row's fieldB and its flags value
                        // equals the split's distanceMeters. Any other split, or a missing
                        // session, shows the split's own distance text.
                        String distanceText = mContext.getResources().getString(R.string.lbl_finish);
                        splitHolder.splitName.setText(distanceText);

                    } else {
                        String distanceText = split.getDistanceText();

                        splitHolder.splitName.setText(distanceText);
                    }

                    splitHolder.splitTime.setText(WorkoutSummary.formatHms(split.rating));

                    splitHolder.splitRank.setText(WorkoutSummary.formatHms(split.reviewCount));

                    String speedText;
                    // With closeFlag 2, latitude is printed as a number with two decimals, so 3.5
                    // becomes "3.50" with the default locale's separator. Any other flag formats
                    // it through WorkoutSummary.formatPace.
                    if(split.closeFlag == 2) {
                        speedText = String.format("%.2f", (split.latitude));

                    } else {
                        speedText = WorkoutSummary.formatPace(split.latitude);
                    }

                    splitHolder.splitSpeed.setText(speedText);

                    if(splitHolder.splitTotal != null) {
                        // The running total is the split's rating plus the row result's
                        // movingTime, so 300 and 60 are formatted from 360. This cell is written
                        // only when the holder found a view for it.
                        splitHolder.splitTotal.setText(WorkoutSummary.formatHms(split.rating + row.result.movingTime));
                    }

                    // Colour and typeface are set in both branches because the view may come from
                    // a row in the other state. Selected splits are light_b1 italic and the rest
                    // are dark_t1 bold.
                    if (split.selected) {
                        splitHolder.splitName.setTextColor(ContextColors.getColor(mContext, R.color.light_b1));
                        splitHolder.splitTime.setTextColor(ContextColors.getColor(mContext, R.color.light_b1));
                        splitHolder.splitRank.setTextColor(ContextColors.getColor(mContext, R.color.light_b1));
                        splitHolder.splitSpeed.setTextColor(ContextColors.getColor(mContext, R.color.light_b1));
                        splitHolder.splitTotal.setTextColor(ContextColors.getColor(mContext, R.color.light_b1));

                        splitHolder.splitName.setTypeface(splitHolder.splitName.getTypeface(), Typeface.ITALIC);
                        splitHolder.splitTime.setTypeface(splitHolder.splitTime.getTypeface(), Typeface.ITALIC);
                        splitHolder.splitRank.setTypeface(splitHolder.splitRank.getTypeface(), Typeface.ITALIC);
                        splitHolder.splitSpeed.setTypeface(splitHolder.splitSpeed.getTypeface(), Typeface.ITALIC);
                        splitHolder.splitTotal.setTypeface(splitHolder.splitSpeed.getTypeface(), Typeface.ITALIC);

                    } else {
                        splitHolder.splitName.setTextColor(ContextColors.getColor(mContext, R.color.dark_t1));
                        splitHolder.splitTime.setTextColor(ContextColors.getColor(mContext, R.color.dark_t1));
                        splitHolder.splitRank.setTextColor(ContextColors.getColor(mContext, R.color.dark_t1));
                        splitHolder.splitSpeed.setTextColor(ContextColors.getColor(mContext, R.color.dark_t1));
                        splitHolder.splitTotal.setTextColor(ContextColors.getColor(mContext, R.color.dark_t1));

                        splitHolder.splitName.setTypeface(splitHolder.splitName.getTypeface(), Typeface.BOLD);
                        splitHolder.splitTime.setTypeface(splitHolder.splitTime.getTypeface(), Typeface.BOLD);
                        splitHolder.splitRank.setTypeface(splitHolder.splitRank.getTypeface(), Typeface.BOLD);
                        splitHolder.splitSpeed.setTypeface(splitHolder.splitSpeed.getTypeface(), Typeface.BOLD);
                        splitHolder.splitTotal.setTypeface(splitHolder.splitSpeed.getTypeface(), Typeface.BOLD);
                    }

                } else {
                    splitHolder.splitName.setText("");
                    splitHolder.splitTime.setText("");
                    splitHolder.splitRank.setText("");
                    splitHolder.splitSpeed.setText("");
                    splitHolder.splitTotal.setText("");

                    rowView.setBackgroundColor(ContextColors.getColor(mContext, R.color.background_dim));
                }

                break;

            // Section row
            case 2:
                // Section rows only need inflating; nothing is bound, so a recycled section view
                // is returned untouched.
                if(rowView == null) {
                    rowView = mInflater.inflate(R.layout.item_participant_section, parent, false);
                }

                break;
        }
        // For any view type not matched above, the convertView is returned unchanged.
        return rowView;
    }

    /**
     * Caches the participant layout's child views, so getView reaches them through the row tag
     * instead of repeating findViewById.
     */
    public final static class RowHolder {
        public TextView name, club;
        public TextView category, detail, gender;
        public TextView time, ageGroup;
        public TextView status, rank;

        public TextView firstSplit, secondSplit, thirdSplit;
        public TextView totalFirst, totalSecond, totalThird;
        public View splitsContainer;

        public Button upButton, downButton;
    }

    /**
     * Caches the five cells of the split layout in the same way.
     */
    public final static class SplitRowHolder {
        public TextView splitName, splitTime, splitRank, splitSpeed, splitTotal;
    }

}
