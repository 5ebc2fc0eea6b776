/*
 * Represents a timed point of an event, with start and end times, coordinates and an index, and
 * carries it through a Parcel. writeValue is used for the event and both dates so that null values
 * survive the round trip.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class Split implements Parcelable {

	public final static Parcelable.Creator<Split> CREATOR = new Parcelable.Creator<Split>() {
		public final Split createFromParcel(final Parcel in) { return new Split(in); }
		public final Split[] newArray(final int size) { return new Split[size]; }
	};

	public Event3 event = null;
	public Date startTime = null;
	public Date endTime = null;
	public double latitude = 0;
	public double longitude = 0;
	public int index = 0;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int arg1) {
		// Writes the Event3 in full, nested inside this split, so reading it back creates a new
		// Event3 instead of restoring a shared one.
		dest.writeValue(event);
		dest.writeValue(startTime);
		dest.writeValue(endTime);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeInt(index);
	}

	public Split() {
		// NOTE: Empty constructor for parcelable
	}

	private Split(final Parcel src) {
		this();
		// readValue needs Event3's class loader to find its CREATOR.
		event = (Event3)src.readValue(Event3.class.getClassLoader());
		startTime = (Date)src.readValue(Date.class.getClassLoader());
		endTime = (Date)src.readValue(Date.class.getClassLoader());
		latitude = src.readDouble();
		longitude = src.readDouble();
		index = src.readInt();
	}

}
