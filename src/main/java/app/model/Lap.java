/*
 * Describes one lap of an event: its names, the codes of its start and end stages, timing data
 * with track points, and a cached duration and position. The duration is derived on demand from
 * the order of the start and end stages found in the owning event. The position is filled in by
 * Event3.findLapByTime.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Lap implements Parcelable {

	public final static Parcelable.Creator<Lap> CREATOR = new Parcelable.Creator<Lap>() {
		public final Lap createFromParcel(final Parcel in) { return new Lap(in); }
		public final Lap[] newArray(final int size) { return new Lap[size]; }
	};

	public Event3 event = null;
	public String name = "";
	public String category = "";
	public String team = "";
	public String route = "";
	public String startStage = "";
	public String endStage = "";
	public EventInfo timing = new EventInfo();
	public int duration = 0;
	public int position = 0;

	/**
	 * Number of track points of the segment; a segment without a track has nothing to show on the
	 * map.
	 */
	public final int getEntryCount() {
		return timing.points.size();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * Computes once and caches the result. With a start stage of order 3 and an end stage of order
	 * 7 the duration is 4, and without a start stage it is the end stage's order. With no end
	 * stage it stays 0 and is computed again on the next call; event must be set.
	 */
	public final int getDuration() {
		if (duration == 0) {
			final Stage startFTime = event.findStage(startStage);
			final Stage endFTime = event.findStage(endStage);
			if (endFTime != null) {
				if (startFTime != null) {
					duration = endFTime.order - startFTime.order;
				} else {
					duration = endFTime.order;
				}
			}
		}
		return duration;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int arg1) {
		dest.writeString(name);
		dest.writeString(category);
		dest.writeString(team);
		dest.writeString(route);
		dest.writeString(startStage);
		dest.writeString(endStage);
		dest.writeInt(duration);
		dest.writeInt(position);
		// The event reference is not written, so a lap read back has a null event until its owner
		// sets one; timing comes last both here and in the constructor.
		dest.writeParcelable(timing, 0);
	}

	public Lap() {
		// NOTE: Empty constructor for parcelable
	}

	private Lap(final Parcel src) {
		this();
		name = src.readString();
		category = src.readString();
		team = src.readString();
		route = src.readString();
		startStage = src.readString();
		endStage = src.readString();
		duration = src.readInt();
		position = src.readInt();
		timing = src.readParcelable(EventInfo.class.getClassLoader());
	}

}
