/*
 * Holds the figures of one workout and turns them into display values, with many getters falling
 * back from a directly set field to the last entry of laps and then to zero. getState, isActive,
 * getElapsedTime and getCurrentSpeed feed one another, and the state code decides whether live
 * values from splits or recorded lap values are used by getDistanceMeters, getCurrentSpeed,
 * getFirstLapTime and formatTimeAt. Static helpers render seconds and kilometres, and a boolean
 * resource switches formatHms between two time layouts. The object travels as a Parcel whose write
 * and read orders must match.
 */
package app.model;

import dk.jaldedex.common.R;

import android.os.Parcel;
import android.os.Parcelable;

import dk.jaldedex.common.data.App;

import app.util.DateUtils;

import app.util.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public final class WorkoutSummary implements Parcelable
{
    public Calendar startTime;
    public int calories;
    public int movingTime;
    public int elapsedTime;
    public int stationaryTime;
    public int totalDistance;
    public int distance;
    public int startOffset;
    public int maxSpeed;
    public int altitudeGain;
    public int stepCount;
    public int strokeCount;
    public int descent;
    public int pauseCount;
    public int heartRateMin;
    public int heartRateMax;
    public int upPercentBase;
    public int downPercentBase;
    public int flatPercentBase;
    public int cadence;
    public String label;
    public Date startDate;
    public Date endDate;
    
    /**
     * Cache filled by getGroupedLaps on its first non-empty result; once filled it is returned as
     * is, so later changes to laps or splits are not reflected.
     */
    public ArrayList groupedLaps;
    public ArrayList<Venue> laps;
    public ArrayList markers;
    public ArrayList pauses;
    
    public Summary notes;
    public Event splits;
    public MapPin settings;
    
    public int activityType;

    /**
     * Strings start empty and the lists, splits and settings start non-null, because the getters
     * call label.length(), laps.size() and splits fields without null checks.
     */
    public WorkoutSummary()
    {
        startTime = null;
        calories = 0;
        movingTime = 0;
        distance = 0;
        startOffset = 0;
        maxSpeed = 0;
        altitudeGain = 0;
        stepCount = 0;
        strokeCount = 0;
        descent = 0;
        pauseCount = 0;
        elapsedTime = 0;
        totalDistance = 0;
        stationaryTime = 0;
        heartRateMin = 0;
        heartRateMax = 0;
        upPercentBase = 0;
        downPercentBase = 0;
        flatPercentBase = 0;
        cadence = 0;
        label = "";
        startDate = null;
        endDate = null;
        
        groupedLaps = new ArrayList();
        laps = new ArrayList();
        markers = new ArrayList();
        pauses = new ArrayList();
        
        notes = null;
        splits = new Event();
        settings = new MapPin();
        
        activityType = 0;
    }

    /**
     * Under an hour the result is M:SS, for example 754 gives "12:34"; from an hour on it is
     * H:MM:SS, for example 3725 gives "1:02:05".
     */
    public static String formatSeconds(long seconds)
    {
        if (seconds < 3600)
        {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
        else
        {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
    }

    public static String formatPace(double time)
    {
        // The cast truncates the fraction, so 312.7 becomes 312 and either branch prints "5:12".
        int seconds = (int) time;
        if (App.getBooleanResource(R.bool.use_finnish_locale))
        {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
        else
        {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        }
    }

    /**
     * With the resource flag set this delegates to formatSeconds, so 2100 gives "35:00"; otherwise
     * the hour is always shown, giving "0:35:00".
     */
    public static String formatHms(long seconds)
    {
        if (App.getBooleanResource(R.bool.use_finnish_locale))
        {
            return formatSeconds(seconds);
        }
        else
        {
            return String.format("%d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
        }
    }

    /**
     * Returns 3 whenever stationaryTime is positive, whatever movingTime is; otherwise 2 or 4
     * depending on isActive when movingTime is positive, and 1 when neither is.
     */
    public final int getState()
    {
        if (stationaryTime > 0)
        {
            return 3;
        }
        else if (movingTime > 0)
        {
            if (isActive())
            {
                return 2;
            }
            else
            {
                return 4;
            }
        }
        else
        {
            return 1;
        }
    }

    /**
     * Groups consecutive entries that share an address, reading laps first and then splits.tagsA
     * as one continuous sequence, and stores the groups in the groupedLaps cache. Every entry's
     * address must be non-null, since equals is called on it.
     */
    public final List<List<Venue>> getGroupedLaps()
    {
        ArrayList grouped = groupedLaps;
        if (grouped.size() == 0)
        {
            String address = "";
            if (laps.size() > 0)
            {
                ArrayList group = new ArrayList();
                for (Venue lap : (ArrayList<Venue>) laps)
                {
                    // A new group opens on the first entry or whenever the address differs from
                    // the previous entry's; the size check makes the empty starting address
                    // irrelevant.
                    if (group.size() <= 0 || !lap.address.equals(address))
                    {
                        if (group.size() > 0)
                        {
                            grouped.add(group);
                        }
                        group = new ArrayList();
                        group.add(lap);
                        address = lap.address;
                    }
                    else
                    {
                        group.add(lap);
                    }
                }
                
                // Tags continue the run left by the laps, so a tag whose address matches the final
                // lap joins that lap's group. Example: lap addresses A, A, B followed by tags B, C
                // give [A, A], [B, B], [C].
                for (Venue split : (ArrayList<Venue>) splits.tagsA)
                {
                    if (group.size() <= 0 || !split.address.equals(address))
                    {
                        if (group.size() > 0)
                        {
                            grouped.add(group);
                        }
                        group = new ArrayList();
                        group.add(split);
                        address = split.address;
                    }
                    else
                    {
                        group.add(split);
                    }
                }
                
                // The last open group is flushed only here, after both loops.
                if (group.size() > 0)
                {
                    grouped.add(group);
                }
            }
            else if (splits.tagsA.size() > 0)
            {
                // With no laps the tags alone are grouped by the same rule; with neither, the
                // cache stays empty and is rebuilt on each call.
                ArrayList group = new ArrayList();
                for (Venue split : (ArrayList<Venue>) splits.tagsA)
                {
                    if (group.size() <= 0 || !split.address.equals(address))
                    {
                        if (group.size() > 0)
                        {
                            grouped.add(group);
                        }
                        group = new ArrayList();
                        group.add(split);
                        address = split.address;
                    }
                    else
                    {
                        group.add(split);
                    }
                }
                
                if (group.size() > 0)
                {
                    grouped.add(group);
                }
            }
        }
        return grouped;
    }

    public final Venue getLastLap()
    {
        if (laps.size() > 0)
        {
            // Returns whatever ListUtils.getFromEnd gives for offset 1, and null when laps is
            // empty, so callers check laps.size() before dereferencing.
            return (Venue) ListUtils.getFromEnd(laps, 1);
        }
        else
        {
            return null;
        }
    }

    /**
     * Priority is startOffset, then stationaryTime, then the last lap's rating, then 0; zero or
     * negative values fall through to the next source.
     */
    public final int getElapsedTime()
    {
        if (startOffset > 0)
        {
            return startOffset;
        }
        else if (stationaryTime > 0)
        {
            return stationaryTime;
        }
        else if (laps.size() > 0)
        {
            return getLastLap().rating;
        }
        else
        {
            return 0;
        }
    }

    public final String getMovingTimeText()
    {
        String time = "-";
        if (movingTime > 0)
        {
            // For example 3725 seconds gives "1:02:05"; zero or negative moving time shows "-".
            time = String.format("%d:%02d:%02d", movingTime / 3600, movingTime % 3600 / 60, movingTime % 60);
        }
        return time;
    }

    public final String getUpPercentText()
    {
        String percent = "-";
        if (getStepCount() > 0 && upPercentBase > 0)
        {
            // The ratio is rounded up, so 37 steps over a base of 120 gives 3700 / 120 = 30.83 and
            // the text "31", substituted for "[top]" in the resource string.
            percent = Integer.toString((int) Math.ceil(getStepCount() * 100.0 / upPercentBase));
        }
        return App.getStringResource(R.string.workouts_label_percent).replace("[top]", percent);
    }

    public final String getDownPercentText()
    {
        String percent = "-";
        if (getAscent() > 0 && flatPercentBase > 0)
        {
            // Divides getAscent by flatPercentBase with the same rounding up; a dash is used when
            // either value is not positive.
            percent = Integer.toString((int) Math.ceil(getAscent() * 100.0 / flatPercentBase));
        }
        return App.getStringResource(R.string.workouts_label_percent).replace("[top]", percent);
    }

    public final String getFlatPercentText()
    {
        String percent = "-";
        if (getDescent() > 0 && downPercentBase > 0)
        {
            // Divides getDescent by downPercentBase with the same rounding up.
            percent = Integer.toString((int) Math.ceil(getDescent() * 100.0 / downPercentBase));
        }
        return App.getStringResource(R.string.workouts_label_percent).replace("[top]", percent);
    }

    public final boolean isActive()
    {
        boolean isActive = false;

        if (startDate != null && endDate != null)
        {
            // Both dates are shifted by the same splits.updatedTime, and the workout counts as
            // active when the shifted range contains zero, for example shifted start -100 and end
            // 50 gives true.
            long seconds = DateUtils.dateToUnixSeconds(startDate) + splits.updatedTime;
            long seconds2 = DateUtils.dateToUnixSeconds(endDate) + splits.updatedTime;
            if (seconds <= 0 && seconds2 >= 0)
            {
                isActive = true;
            }
        }
        else if (movingTime > 0 && stationaryTime == 0)
        {
            // Without both dates it is active only while moving time exists, no stationary time
            // exists and label is empty.
            isActive = label.length() == 0;
        }
        return isActive;
    }

    public final String formatTimeAt(int distDist1, boolean isOneTime1)
    {
        int distance = getDistance();
        // In this mode a distance below the covered one must match a lap's distanceMeters exactly;
        // otherwise the fixed fallback text is returned.
        if (isOneTime1)
        {
            if (distDist1 > distance)
            {
            	// Projects from the current speed over the remaining distance: moving 600, elapsed
            	// 1200, speed 300, covered 4000 and target 5000 give 600 + 1200 + 300 * 1000 /
            	// 1000 = 2100.
            	int time = movingTime + getElapsedTime() + (int)(getCurrentSpeed() * (distDist1 - getDistance()) / 1000.0);
                return App.getStringResource(R.string.workouts_label_finish_time) + ": " + formatHms(time);
            }
            else if (distDist1 > 0)
            {
                for (Venue lap : (ArrayList<Venue>) laps)
                {
                    if (lap.distanceMeters == distDist1)
                    {
                        // The lap's rating is shown as its time and its latitude is formatted as
                        // the pace.
                        return App.getStringResource(R.string.workouts_label_lap_time) + ": " + formatHms(lap.rating) + " / " 
                        		+ App.getStringResource(R.string.workouts_label_pace) + ": " + 
                        		formatPace(lap.latitude) + " min/km";
                    }
                }
            }
            // This fallback is a fixed English string rather than a resource.
            return "Time: - / Speed: -";
        }
        
        if (distDist1 > distance)
        {
            int time = movingTime + getElapsedTime() + (int)(getCurrentSpeed() * (distDist1 - getDistance()) / 1000.0);
            return App.getStringResource(R.string.workouts_label_finish_time) + ": " + formatHms(time);
        }
        else
        {
            double speed = 0;
            Venue lap1 = null;
            
            if (laps.size() > 0)
            {
                // Finds the first lap that reaches the target, takes its latitude as speed and
                // keeps the lap before it. Laps at 1000 (rating 290) and 2000 (latitude 310) with
                // target 1500 give movingTime + 290 + 310 * 500 / 1000, which is movingTime + 445.
                for (Venue lap : (ArrayList<Venue>) laps)
                {
                    if (distDist1 <= lap.distanceMeters)
                    {
                        speed = lap.latitude;
                        break;
                    }
                    lap1 = lap;
                }

                // If no lap reaches the target, lap1 ends as the final lap and speed stays 0, so
                // the result is movingTime plus that lap's rating.
                if (lap1 != null)
                {
                	int time = movingTime + lap1.rating + (int)(speed * (distDist1 - lap1.distanceMeters) / 1000.0);
                    return App.getStringResource(R.string.workouts_label_finish_time) + ": " + formatHms(time);
                }
                else if (speed > 0)
                {
                    // Reached only when the first lap already covers the target, so the whole
                    // distance is projected from that lap's speed.
                    int elapsed = movingTime + (int)(speed * distDist1 / 1000.0);
                    return App.getStringResource(R.string.workouts_label_finish_time) + ": " + formatHms(elapsed);
                }
            }
            else if (distDist1 > 0)
            {
            	// With no laps the current speed, which here falls back to getAverageSpeed, is
            	// applied to the full target distance.
            	int time = movingTime + (int)(getCurrentSpeed() * distDist1 / 1000.0);
                return App.getStringResource(R.string.workouts_label_finish_time) + ": " + formatHms(time);
            }
            
            return App.getStringResource(R.string.workouts_label_finish_time) + ": -";
        }
    }

    /**
     * Unlike getDistance, any laps override the distance field here; the live splits.level wins
     * only in state 2.
     */
    public final int getDistanceMeters()
    {
        if (getState() == 2 && splits.level > 0)
        {
            return splits.level;
        }
        else if (laps.size() > 0)
        {
            return getLastLap().distanceMeters;
        }
        return distance;
    }

    /**
     * Measures how far the laps carrying the given address extend beyond the last lap recorded
     * before the first of them. Example: laps X@1000, X@2000, Y@3000, Y@4000 with filter Y give
     * 4000 - 2000 = 2000.
     */
    public final int getDistanceForLabel(String filter)
    {
        if (getState() == 2 && splits != null && 
        		splits.level > 0 && splits.title.equals(filter))
        {
            return splits.level;
        }
        else if (laps.size() > 0)
        {
            Venue split1 = null;
            Venue split2 = null;
            
            for (Venue split : (ArrayList<Venue>) laps)
            {
                if (split.address.equals(filter))
                {
                	split1 = split;
                }
                else if (split1 == null)
                {
                	split2 = split;
                }
            }
            
            // If the first lap already matches there is no earlier lap, so the matching lap's full
            // distance is returned.
            if (split1 != null && split2 != null)
            {
                return split1.distanceMeters - split2.distanceMeters;
            }
            else if (split1 != null)
            {
                return split1.distanceMeters;
            }
        }
        return 0;
    }

    public final String getDistanceText(boolean showUnit)
    {
        String unit = "";
        if (showUnit)
        {
            unit = " km";
        }
        int meters = getDistanceMeters();
        // The two listed distances keep three decimals so 42195 prints "42.195"; others round to
        // two, so 5234 prints "5.23". String.format uses the default locale's decimal separator.
        if (meters == 21097 || meters == 42195)
        {
            return String.format("%.3f%s%s", meters / 1000f, unit, "");
        }
        else
        {
            return String.format("%.2f%s%s", meters / 1000f, unit, "");
        }
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    /**
     * Priority is stationaryTime, then, only in state 2, the rating of the tag
     * ListUtils.getFromEnd picks, then 0.
     */
    public final int getFirstLapTime()
    {
        if (stationaryTime > 0)
        {
            return stationaryTime;
        }
        else if (getState() == 2 && splits.tagsA.size() > 0)
        {
            return ((Venue) ListUtils.getFromEnd(splits.tagsA, 1)).rating;
        }
        return 0;
    }

    /**
     * Priority is splits.startTime, then getElapsedTime, then a value derived from startTime, then
     * zero formatted as a time.
     */
    public final String getTimeText()
    {
        if (splits.startTime > 0)
        {
            return formatHms(splits.startTime);
        }
        else if (getElapsedTime() > 0)
        {
            return formatHms(getElapsedTime());
        }
        else if (movingTime > 0)
        {
            return formatHms(-(int) DateUtils.calendarToUnixSeconds(startTime));
        }
        else
        {
            return formatHms(0);
        }
    }

    /**
     * Live sources are used only in state 2: the positive splits.score first, then the last lap's
     * latitude; otherwise the average.
     */
    public final double getCurrentSpeed()
    {
        if (getState() == 2 && splits.score > 0)
        {
            return splits.score;
        }
        else if (getState() == 2 && laps.size() > 0)
        {
            return getLastLap().latitude;
        }
        return getAverageSpeed();
    }

    /**
     * Uses the elapsedTime field, not getElapsedTime, when no label is set.
     */
    public final String getLabelOrTime()
    {
        if (label.length() > 0)
        {
            return label;
        }
        else
        {
            return formatHms(elapsedTime);
        }
    }

    public final double getAverageSpeed()
    {
        if (getDistance() > 0)
        {
            // Gives elapsed time per 1000 distance units: 1500 over 5000 gives 300.0; without a
            // distance it returns 0 instead of dividing by zero.
            return (1000F * getElapsedTime() / getDistance());
        }
        return 0;
    }

    /**
     * Prefers the distance field and only then the last lap's distanceMeters, the reverse of
     * getDistanceMeters.
     */
    public final int getDistance()
    {
        if (distance > 0)
        {
            return distance;
        }
        else if (laps.size() > 0)
        {
            return getLastLap().distanceMeters;
        }
        return 0;
    }

    public final String getDistanceString(boolean showUnit)
    {
        String unit = "";
        if (showUnit)
        {
        	unit = " km";
        }
        int distance = getDistance();
        // Whole thousands print without decimals, so 5000 gives "5 km" and 5250 gives "5.250 km".
        if (distance % 1000 > 0)
        {
            return String.format("%.3f%s", distance / 1000f, unit);
        }
        else
        {
            return String.valueOf(distance / 1000) + unit;
        }
    }

    public final int getAscent()
    {
        // Falls back from the descent field to the last lap's widthPx, then 0.
        if (descent > 0)
        {
            return descent;
        }
        else if (laps.size() > 0)
        {
            return getLastLap().widthPx;
        }
        return 0;
    }

    public final String getAscentText()
    {
        String ascent = "-";
        // A value is shown only when positive and getState is 3; otherwise a dash.
        if (getAscent() > 0 && getState() == 3)
        {
            ascent = Integer.toString(getAscent());
        }
        return ascent;
    }

    public final int getDescent()
    {
        // Falls back from strokeCount to the last lap's zoom, then 0.
        if (strokeCount > 0)
        {
            return strokeCount;
        }
        else if (laps.size() > 0)
        {
            return getLastLap().zoom;
        }
        return 0;
    }

    public final String getDescentText()
    {
        String descent = "-";
        // Same rule as getAscentText: positive and state 3, otherwise a dash.
        if (getDescent() > 0 && getState() == 3)
        {
            descent = Integer.toString(getDescent());
        }
        return descent;
    }

    public final int getStepCount()
    {
        // Falls back from the stepCount field to the last lap's sortOrder, then 0.
        if (stepCount > 0)
        {
            return stepCount;
        }
        else if (laps.size() > 0)
        {
            return getLastLap().sortOrder;
        }
        return 0;
    }

    public final String getStepCountText()
    {
        String stepCount = "-";
        // Zero or negative counts show a dash.
        if (getStepCount() > 0)
        {
            stepCount = Integer.toString(getStepCount());
        }
        return stepCount;
    }

    public static final Parcelable.Creator<WorkoutSummary> CREATOR = new Parcelable.Creator()
    {
        @Override
        public final Object createFromParcel(Parcel in)
        {
            // Reads in exactly the order writeToParcel writes; any field added must be added at
            // the same position on both sides.
            WorkoutSummary l = new WorkoutSummary();
            l.startTime = (Calendar) in.readValue(Calendar.class.getClassLoader());
            l.calories = in.readInt();
            l.movingTime = in.readInt();
            l.totalDistance = in.readInt();
            l.stationaryTime = in.readInt();
            l.elapsedTime = in.readInt();
            l.distance = in.readInt();
            l.startOffset = in.readInt();
            l.maxSpeed = in.readInt();
            l.altitudeGain = in.readInt();
            l.stepCount = in.readInt();
            l.strokeCount = in.readInt();
            l.descent = in.readInt();
            l.pauseCount = in.readInt();
            l.heartRateMin = in.readInt();
            l.heartRateMax = in.readInt();
            l.upPercentBase = in.readInt();
            l.downPercentBase = in.readInt();
            l.flatPercentBase = in.readInt();
            l.cadence = in.readInt();
            l.activityType = in.readInt();
            l.label = in.readString();
            l.startDate = (Date) in.readValue(Date.class.getClassLoader());
            l.endDate = (Date) in.readValue(Date.class.getClassLoader());
            // Fills the list the constructor created; groupedLaps, markers, pauses, notes and
            // settings are not read, so they keep their constructor defaults.
            in.readList(l.laps, Venue.class.getClassLoader());
            // Replaces the constructor's Event with the parcelled one.
            l.splits = (Event) in.readParcelable(Event.class.getClassLoader());
            return l;
        }

        @Override
        public final Object[] newArray(int size)
        {
            return new WorkoutSummary[size];
        }
    };

    @Override
    public final void writeToParcel(Parcel dst, int flags)
    {
        // The order here defines the wire layout that createFromParcel reads back field by field.
        dst.writeValue(startTime);
        dst.writeInt(calories);
        dst.writeInt(movingTime);
        dst.writeInt(totalDistance);
        dst.writeInt(stationaryTime);
        dst.writeInt(elapsedTime);
        dst.writeInt(distance);
        dst.writeInt(startOffset);
        dst.writeInt(maxSpeed);
        dst.writeInt(altitudeGain);
        dst.writeInt(stepCount);
        dst.writeInt(strokeCount);
        dst.writeInt(descent);
        dst.writeInt(pauseCount);
        dst.writeInt(heartRateMin);
        dst.writeInt(heartRateMax);
        dst.writeInt(upPercentBase);
        dst.writeInt(downPercentBase);
        dst.writeInt(flatPercentBase);
        dst.writeInt(cadence);
        dst.writeInt(activityType);
        dst.writeString(label);
        dst.writeValue(startDate);
        dst.writeValue(endDate);
        dst.writeList(laps);
        dst.writeParcelable(splits, 0);
    }
}
