/*
 * Represents a stage of an event, identified by its time string, with a code, a label and an order
 * number that laps use to compute durations and positions.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Stage implements Parcelable {

	public final static Parcelable.Creator<Stage> CREATOR = new Parcelable.Creator<Stage>() {
		public final Stage createFromParcel(final Parcel in) { return new Stage(in); }
		public final Stage[] newArray(final int size) { return new Stage[size]; }
	};

	public String time = "";
	public String code = "";
	public String label = "";
	/**
	 * Lap.getDuration subtracts these values, and Event3.findLapByTime compares positions taken
	 * from them.
	 */
	public int order;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int arg1) {
		dest.writeString(time);
		dest.writeString(code);
		dest.writeString(label);
		dest.writeInt(order);
	}

	/**
	 * Builds the label from time, not from the label field. "7" gives "Time7", while 0, 31,
	 * negative or non-numeric text all give "Finish".
	 */
	public final String getLabel() {
		int value = 0;
		try {
			value = Integer.parseInt(time);
		} catch (NumberFormatException ex) {
			// NOOP
		}
		if (value > 0 && value < 31) {
			return String.format("Time%d", value);
		}
		return "Finish";
	}

	public Stage() {
		// NOTE: Empty constructor for parcelable
	}

	private Stage(final Parcel src) {
		this();
		time = src.readString();
		code = src.readString();
		label = src.readString();
		order = src.readInt();
	}

}
