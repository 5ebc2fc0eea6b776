/*
 * Backs a results list whose flat positions are an optional front-runner row at 0, then one row
 * per Participant, then an optional load-more row. getItemViewType and getItem both skip the
 * front-runner row before indexing mResults, and getCount adds one for each extra row, so these
 * three must change together. Sticky headers group rows by result distance unless a split distance
 * is set, and the front runner gets its own header. Binding the load-more row raises the page size
 * on the current ResultsFragment and asks it to reload. reload swaps in the list, event, split
 * label, load-more flag and front runner together.
 */
package dk.jaldedex.common.adapters;

import dk.jaldedex.common.R;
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

import app.model.Event2;
import app.model.Event3;
import app.model.Participant;
import app.model.WorkoutSummary;

import app.ui.ResultsFragment;

import dk.jaldedex.common.activities.ResultActivity;
import dk.jaldedex.common.data.App;

import app.util.DimensionUtils;

import java.util.List;

public class ResultListAdapter extends BaseAdapter implements StickyHeaderAdapter {

    /**
     * These values double as view types and must stay within 0 to 2, below the 3 returned by
     * getViewTypeCount.
     */
    public static final int TYPE_RESULTS = 1;
    public static final int TYPE_LOAD_MORE = 2;
    public static final int TYPE_FRONT_RUNNER = 0;

    protected List<Participant> mResults;
    protected Event2 mEvent;
    protected Participant mFrontRunner;
    /**
     * When non-null, every row shares header id 111 and this text replaces the per-distance
     * header.
     */
    protected String mSplitDistance;
    /**
     * Adds a trailing load-more row to the count.
     */
    protected boolean isMoreData;
    protected ResultActivity mContext;
    protected final LayoutInflater mInflater;
    /**
     * Selects what the position column shows; 13 shows a step count instead of a rank.
     */
    protected int mResultType;

    public ResultListAdapter(final Context context, final int resultType) {
        // The context must be a ResultActivity or this cast fails; getView later reads its pager
        // adapter and view pager.
        this.mContext = (ResultActivity)context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mResultType = resultType;
    }

    @Override
    public int getCount() {
        // Until the first reload with a non-null list, the list is empty.
        if (mResults ==  null) {
            return 0;
        }

        // Example: 10 results plus a front runner and more data gives a count of 12.
        int count = mResults.size();

        if (mFrontRunner != null) {
            count++;
        }

        if (isMoreData) {
            count++;
        }

        return count;
    }

    @Override
    public long getHeaderId(final int position) {

        // A split distance puts every row, the front runner included, under one fixed header id.
        if (mSplitDistance != null) {
            return 111;
        }

        // Without a split distance, the front-runner row gets its own header id.
        if (mFrontRunner != null) {
            if (position == 0) {
                return 222;
            }
        }

        // Other rows group by distance; getItem maps the load-more row to the last participant, so
        // that row stays under the last result's header.
        final Participant feedItem = (Participant) getItem(position);
        return feedItem.result.getDistance();
    }

    @Override
    public View getHeaderView(final int position, View convertView, final ViewGroup parent) {

        // Header views are inflated anew on each call; the convertView passed in is replaced,
        // never reused.
        switch (getItemViewType(position)) {
            case TYPE_FRONT_RUNNER:
                convertView = mInflater.inflate(R.layout.list_item_result_header, parent, false);
                break;
            case TYPE_LOAD_MORE:
            case TYPE_RESULTS:
                final DistanceHeaderHolder holder = new DistanceHeaderHolder();
                convertView = mInflater.inflate(R.layout.list_item_result_distance, parent, false);
                holder.distanceText = (TextView) convertView.findViewById(R.id.result_distance);
                convertView.setTag(holder);

                // The split label takes precedence over any per-distance text.
                if (mSplitDistance != null) {
                    holder.distanceText.setText(mSplitDistance);
                    break;
                }

                Participant feedItem = (Participant) getItem(position);
                // For multi-session events, a participant whose distance has reached the session's
                // flags value is labelled finished; otherwise the distance is shown in km.
                if (mContext.getResources().getBoolean(R.bool.event_uses_multisessions)) {
                    Event3 session = mEvent.findSession(feedItem.fieldB);
                    if (session != null) {
                        int distanceMeters = feedItem.result.getDistance();
                        String distanceLabel;
                        if (distanceMeters >= session.flags) {
                            distanceLabel = App.getStringResource(R.string.label_finished);
                        } else {
                            // Example: 12345 m prints as 12.345 km, with the decimal separator
                            // from the default locale, while 5000 m prints as 5 km through integer
                            // division.
                            if (distanceMeters % 1000 > 0) {
                                distanceLabel = String.format("%.3f km", (distanceMeters / 1000F));
                            } else {
                                distanceLabel = String.valueOf(distanceMeters / 1000) + " km";
                            }
                        }
                        holder.distanceText.setText(distanceLabel);
                    } else {
                        // Without a matching session, the result's own distance string is used.
                        holder.distanceText.setText(feedItem.result.getDistanceString(true));
                    }
                } else {
                    holder.distanceText.setText(feedItem.result.getDistanceString(true));
                }

                break;
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {

        // Position 0 is the front runner when present; later positions shift down by one to index
        // mResults.
        if (mFrontRunner != null) {
            if (position == 0) {
                return mFrontRunner;
            }
            position--;
        }

        // The load-more row sits one past the last result; it returns the last participant, so
        // header code that casts to Participant still gets one.
        if (position == mResults.size()) {
            return mResults.get(position - 1);
        }

        return mResults.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {

        // Same shift as getItem: with a front runner and 10 results, 0 is the front runner, 1 to
        // 10 are results and 11 is load-more.
        if (mFrontRunner != null) {
            if (position == 0) {
                return TYPE_FRONT_RUNNER;
            }
            position--;
        }

        if (position == mResults.size()) {
            return TYPE_LOAD_MORE;
        }

        return TYPE_RESULTS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);

        switch (type) {
            case TYPE_FRONT_RUNNER:
                final FrontRunnerHolder holder2;

                // Looked up by the front runner's fieldB; when no session is found, the progress
                // total below stays 0.
                Event3 session = mEvent.findSession(mFrontRunner.fieldB);

                if (convertView == null) {
                    holder2 = new FrontRunnerHolder();
                    convertView = mInflater.inflate(R.layout.list_item_front_runner, parent, false);
                    holder2.label = (TextView) convertView.findViewById(R.id.result_front_runner_label);
                    holder2.elapsedText = (TextView) convertView.findViewById(R.id.result_elapsed);
                    holder2.gapText = (TextView) convertView.findViewById(R.id.front_runner_gap);
                    holder2.nameText = (TextView) convertView.findViewById(R.id.front_runner_name);
                    holder2.distanceText = (TextView) convertView.findViewById(R.id.distance_text);
                    holder2.progressBar = (ProgressBar) convertView.findViewById(R.id.yourResultProgressBar);
                    holder2.barContainer = (LinearLayout) convertView.findViewById(R.id.linear_container_gaps);
                    holder2.barLeft = (FrameLayout) convertView.findViewById(R.id.container_gap_progress_left);
                    holder2.barRight = (FrameLayout) convertView.findViewById(R.id.container_gap_progress_right);
                    convertView.setTag(holder2);
                } else {
                    holder2 =(FrontRunnerHolder) convertView.getTag();
                }

                // Labels starting with W show the winner text; all others show the leader text.
                if (mFrontRunner.result.label.startsWith("W")) {
                    holder2.label.setText(R.string.label_winner);
                } else {
                    holder2.label.setText(R.string.label_leader);
                }

                holder2.nameText.setText(mFrontRunner.result.notes != null ? mFrontRunner.result.notes.description : "");

                // The gap is the first lap time minus notes.count when notes exist; for example
                // 3700 minus 3600 leaves 100, printed with a + sign.
                int passedTime = mFrontRunner.result.getFirstLapTime();
                if (mFrontRunner.result.notes != null) {
                    passedTime -= mFrontRunner.result.notes.count;
                }

                // States 2 and 3 show a time; any other state shows 0:00 and resets the gap to 0,
                // which prints with a + sign.
                if (mFrontRunner.result.getState() == 2) {
                    holder2.elapsedText.setText(mFrontRunner.result.getTimeText());
                } else if (mFrontRunner.result.getState() == 3) {
                    holder2.elapsedText.setText(mFrontRunner.result.getLabelOrTime());
                } else {
                    holder2.elapsedText.setText("0:00");
                    passedTime = 0;
                }

                // A negative gap is negated before formatting, so the sign comes only from the
                // prefix.
                if (passedTime >= 0) {
                    holder2.gapText.setText("+" + WorkoutSummary.formatSeconds(passedTime));
                } else {
                    holder2.gapText.setText("-" + WorkoutSummary.formatSeconds(-passedTime));
                }

                int progressTotal = 0;
                if (session != null) {
                    progressTotal = session.flags;
                }
                // Secondary progress comes from getDistanceMeters and primary progress from
                // getDistance; with a total of 10000 and 10200 metres, the secondary value is cut
                // to 9995.
                int progressValue = mFrontRunner.result.getDistanceMeters();

                // Keep the secondary progress just short of the full bar
                if (progressValue > progressTotal) {
                    progressValue = progressTotal - 5;
                }

                holder2.progressBar.setMax(progressTotal);
                holder2.progressBar.setProgress(mFrontRunner.result.getDistance());
                holder2.progressBar.setSecondaryProgress(progressValue);

                // Values strictly inside the range show two decimals, so 12345 m prints as "12.35
                // km". The ends of the range use formatKilometers on both sides.
                if (progressValue > 0 && progressValue < progressTotal) {
                    holder2.distanceText.setText(String.format("%.2f km / %s km", progressValue / 1000F, DimensionUtils.formatKilometers(progressTotal)));
                } else {
                    holder2.distanceText.setText(DimensionUtils.formatKilometers(progressValue) + " km / "  + DimensionUtils.formatKilometers(progressTotal) + " km");
                }

                // Start point for the gap bar: stationaryTime when positive, otherwise the splits'
                // start time.
                long who_first = 0;
                if (mFrontRunner.result.stationaryTime > 0) {
                    who_first = mFrontRunner.result.stationaryTime;
                } else {
                    who_first = mFrontRunner.result.splits.startTime;
                }

                // The bar is shown only when notes exist and this start point is below
                // notes.count.
                if (mFrontRunner.result.notes != null && who_first < mFrontRunner.result.notes.count) {
                    holder2.barContainer.setVisibility(View.VISIBLE);
                    holder2.nameText.setVisibility(View.VISIBLE);

                    // The expression reduces to who_first, so the fraction is who_first /
                    // notes.count; 50 of 200 gives 0.25, weighting the left frame 0.75 and the
                    // right 0.25.
                    float firstPercent = (float) (mFrontRunner.result.notes.count - (mFrontRunner.result.notes.count - who_first));
                    float convertedPercent = firstPercent / (float)mFrontRunner.result.notes.count;
                    holder2.barLeft.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1F - convertedPercent));
                    holder2.barRight.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, convertedPercent));
                }
                break;
            case TYPE_RESULTS:
                final ResultRowHolder holder3;

                if (convertView == null) {
                    holder3 = new ResultRowHolder();
                    convertView = mInflater.inflate(R.layout.list_item_result_row, parent, false);
                    holder3.position = (TextView) convertView.findViewById(R.id.result_position);
                    holder3.name = (TextView) convertView.findViewById(R.id.result_name);
                    holder3.club = (TextView) convertView.findViewById(R.id.result_club);
                    holder3.time = (TextView) convertView.findViewById(R.id.result_time);
                    holder3.timeGap = (TextView) convertView.findViewById(R.id.result_gap);
                   convertView.setTag(holder3);
                } else {
                    holder3 = (ResultRowHolder) convertView.getTag();
                }

                // Row parity leaves out the front-runner row, so the first result is always
                // activity_background.
                int rowIndex = position;
                if (mFrontRunner != null) {
                    rowIndex -= 1;
                }

                if (rowIndex % 2 == 0) {
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.activity_background));
                } else {
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.grey50));
                }

                final Participant feedItem = (Participant) getItem(position);

                // Type 13 shows a step count; otherwise it shows the rank, and position already
                // equals the rank when the front runner occupies row 0.
                if (mResultType == 13) {
                    holder3.position.setText(feedItem.result.getStepCountText());
                } else {
                    if (mFrontRunner != null) {
                        holder3.position.setText(String.format("%d", position));
                    } else {
                        holder3.position.setText(String.format("%d", position + 1));
                    }
                }
                holder3.name.setText(feedItem.getFullName());
                holder3.club.setText(feedItem.getSubtitle());

                // The gap column shows maxSpeed with an explicit sign, negated in the same way as
                // the front-runner gap.
                holder3.time.setText(WorkoutSummary.formatHms(feedItem.result.getElapsedTime()));

                if (feedItem.result.maxSpeed >= 0) {
                    holder3.timeGap.setText("+" + WorkoutSummary.formatSeconds(feedItem.result.maxSpeed));
                } else {
                    holder3.timeGap.setText("-" + WorkoutSummary.formatSeconds(-feedItem.result.maxSpeed));
                }
                break;
            case TYPE_LOAD_MORE:
                // Showing the load-more row requests the next page of results
                final ResultsFragment resultsFragment = (ResultsFragment)mContext.pagerAdapter.findPageFragment(mContext.viewPager);

                // When no results page fragment is found, nothing reloads but the row still
                // renders.
                if (resultsFragment != null) {

                    // distanceIndex selects the session whose settings cap the page size.
                    if (resultsFragment.distanceIndex < resultsFragment.eventData.sessions.size()) {
                        final Event3 session2 = resultsFragment.eventData.sessions.get(resultsFragment.distanceIndex);

                        int recordsMaximum;
                        if (resultsFragment.eventData.isActiveOn(session2.name)) {
                            recordsMaximum = resultsFragment.eventData.settings.batchSize;
                        } else {
                            recordsMaximum = resultsFragment.eventData.settings.pageCount;
                        }

                        // The page grows in steps of 100: any value below 100 becomes 100, and 250
                        // becomes 350. The result is then capped by batchSize for an active
                        // session or pageCount otherwise, so with 300 the value becomes 300.
                        int pageSize = 100;
                        if (resultsFragment.recordsPerPage >= 100) {
                            pageSize = 100 + resultsFragment.recordsPerPage;
                        }
                        resultsFragment.recordsPerPage = pageSize;

                        int maxLimit = Math.min(recordsMaximum, resultsFragment.recordsPerPage);
                        resultsFragment.recordsPerPage = maxLimit;
                    } else {
                        // An out-of-range distanceIndex falls back to retryLimit.
                        resultsFragment.recordsPerPage = resultsFragment.eventData.settings.retryLimit;
                    }
                    // This row is inflated fresh and never recycled, so each bind requests another
                    // reload at the enlarged page size.
                    resultsFragment.reloadResults(false, false);
                }

                convertView = mInflater.inflate(R.layout.list_item_more_result, parent, false);

                // Parity continues the alternation of the result rows; with a front runner and 10
                // results, position 11 becomes 10 and gets activity_background.
                if (mFrontRunner != null) {
                    position -= 1;
                }

                if (position % 2 == 0) {
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.activity_background));
                } else {
                    convertView.setBackgroundColor(mContext.getResources().getColor(R.color.grey50));
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // One type each for the front runner, the result rows and the load-more row.
        return 3;
    }

    /**
     * A null list keeps every previous field and only invalidates the view; otherwise all fields
     * are replaced before notifying, so counts and view types stay consistent.
     */
    public void reload(final List<Participant> data, final Event2 event, final String splitDistance, final boolean isRemainingResults, final Participant frontRunner) {
        if (data != null) {
            mResults = data;
            mEvent = event;
            mSplitDistance = splitDistance;
            isMoreData = isRemainingResults;
            mFrontRunner = frontRunner;
            notifyDataSetChanged();
        } else {
            notifyDataSetInvalidated();
        }
    }

    /**
     * Static holders are stored as view tags so recycled rows skip findViewById.
     */
    public static final class DistanceHeaderHolder {

        public TextView distanceText;
    }

    public static final class ResultRowHolder {

        public TextView position;
        public TextView name;
        public TextView club;
        public TextView time;
        public TextView timeGap;
    }

    /**
     * Holds the front-runner row's texts, its progress bar, and the two weighted frames of the gap
     * bar.
     */
    public static final class FrontRunnerHolder {

        public TextView label;
        public TextView nameText;
        public TextView elapsedText;
        public TextView gapText;
        public TextView distanceText;
        public ProgressBar progressBar;
        public LinearLayout barContainer;
        public FrameLayout barLeft;
        public FrameLayout barRight;
    }

}
