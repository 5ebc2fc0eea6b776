/*
 * Holds one event's dates, name, location and lists of laps, stages, entries, runners and results,
 * and carries them through an Android Parcel. Stages are looked up by their time string. Laps use
 * those stages, through their own event reference, to work out their durations and positions
 * lazily. The event also caches how many laps have a positive duration.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

public final class Event3 implements Parcelable {

	public final static Parcelable.Creator<Event3> CREATOR = new Parcelable.Creator<Event3>() {
		public final Event3 createFromParcel(final Parcel in) { return new Event3(in); }
		public final Event3[] newArray(final int size) { return new Event3[size]; }
	};

	public Date startDate = null;
	public Date endDate = null;
	public String name = "";
	public String location = "";
	public ArrayList<Lap> laps = new ArrayList<Lap>();
	public ArrayList<Stage> stages = new ArrayList<Stage>();
	public ArrayList<Alert> entries = new ArrayList<Alert>();
	public ArrayList<Alert> runners = new ArrayList<Alert>();
	public ArrayList<Split> results = new ArrayList<Split>();
	public int flags = 0;
	/**
	 * Cache for getCompletedLapCount, where zero means not yet counted; it is not written to the
	 * parcel, so an event read back counts afresh.
	 */
	public int completedLapCount = 0;

	/**
	 * Counts laps whose getDuration is positive and keeps the count. Once the count is nonzero it
	 * is returned as is, even if laps change later. With no such lap it stays 0 and the loop runs
	 * again on every call.
	 */
	public final int getCompletedLapCount() {
		if (completedLapCount == 0) {
			for (final Lap lap : laps) {
				if (lap.getDuration() > 0) {
					completedLapCount++;
				}
			}
		}
		return completedLapCount;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * Returns the first stage whose time field equals the argument, or null when none matches.
	 */
	public final Stage findStage(final String code) {
		for (final Stage stage : stages) {
			if (stage.time.equals(code)) {
				return stage;
			}
		}
		return null;
	}

	/**
	 * Returns the first lap, in list order, whose position is at least the argument, first filling
	 * a zero position from the order of the stage named by the lap's endStage. With positions 2, 5
	 * and 9, an argument of 6 gives the third lap. If no lap qualifies it falls back to the first
	 * lap, so null comes back only for an empty list.
	 */
	public final Lap findLapByTime(final int position) {
		Lap result = null;
		for (final Lap lap : laps) {
			if (lap.position == 0) {
				// Needs lap.event to be set, and laps read from a parcel come back without one.
				final Stage stage = lap.event.findStage(lap.endStage);
				if (stage != null) {
					lap.position = stage.order;
				}
			}
			if (lap.position >= position) {
				return lap;
			}
		}
		if (laps.size() > 0) {
			result = laps.get(0);
		}
		return result;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int arg1) {
		dest.writeValue(startDate);
		dest.writeValue(endDate);
		dest.writeString(name);
		dest.writeString(location);
		// Write order must match the private constructor's read order, field by field.
		dest.writeList(laps);
		dest.writeList(stages);
		dest.writeList(entries);
		dest.writeList(runners);
		dest.writeList(results);
		dest.writeInt(flags);
	}

	public Event3() {
		// NOTE: Empty constructor for parcelable
	}

	public Event3(final int unused) {
	}

	private Event3(final Parcel src) {
		this();
		startDate = (Date)src.readValue(Date.class.getClassLoader());
		endDate = (Date)src.readValue(Date.class.getClassLoader());
		name = src.readString();
		location = src.readString();
		src.readList(laps, Lap.class.getClassLoader());
		src.readList(stages, Stage.class.getClassLoader());
		src.readList(entries, Alert.class.getClassLoader());
		src.readList(runners, Alert.class.getClassLoader());
		src.readList(results, Split.class.getClassLoader());
		flags = src.readInt();
	}

}
