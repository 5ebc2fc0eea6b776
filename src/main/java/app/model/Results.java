/*
 * Keeps a Settings object and the list of Event2 entries that share it, finds entries by id, and
 * sorts a copy of them by distance from a location. addEntry and the parcel constructor both point
 * each entry's settings at this object's settings, so a change to it is seen by every such entry.
 * Only settings and entries go through the parcel, and cache and pending are null after reading.
 */
package app.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Results implements Parcelable {

	public Settings settings = new Settings();
	public ArrayList<Event2> entries = new ArrayList<Event2>();
	public ArrayList<Event2> cache = null;
	public ArrayList<Event2> pending = null;

	public final static Parcelable.Creator<Results> CREATOR = new Parcelable.Creator<Results>() {
		public final Results createFromParcel(final Parcel in) { return new Results(in); }
		public final Results[] newArray(final int size) { return new Results[size]; }
	};

	/**
	 * Replaces the entry's own settings with the shared one.
	 */
	public final void addEntry(final Event2 entry) {
		entry.settings = settings;
		entries.add(entry);
	}

	/**
	 * Linear search that returns the first entry with the id, or null.
	 */
	public final Event2 findEntry(final int eventId) {
		for (final Event2 entry : entries) {
			if (entry.eventId == eventId) {
				return entry;
			}
		}
		return null;
	}

	public final Settings getSettings() {
		return settings;
	}

	/**
	 * Returns the list itself, so changes made by the caller alter this object.
	 */
	public final ArrayList<Event2> getEntries() {
		return entries;
	}

	/**
	 * A new list of the entries, nearest to the location first and entries without coordinates
	 * last. Without a location the order is kept.
	 */
	public final ArrayList<Event2> sortNearestEntries(final Location location) {
		final ArrayList<Event2> sorted = new ArrayList<Event2>(entries);
		if (location != null) {
			Collections.sort(sorted, new NearestFirst(location));
		}
		return sorted;
	}

	/** Orders events by their distance from a location. */
	public static final class NearestFirst implements Comparator<Event2> {
		public final Location location;

		public NearestFirst(final Location location) {
			this.location = location;
		}

		@Override
		public int compare(final Event2 a, final Event2 b) {
			// Two entries without coordinates compare equal, and because Collections.sort is
			// stable they keep their original relative order.
			return Float.compare(distanceTo(a), distanceTo(b));
		}

		private float distanceTo(final Event2 event) {
			// Float.MAX_VALUE puts entries without coordinates after every real distance.
			if (event.coordinates == null) {
				return Float.MAX_VALUE;
			}
			final float[] result = new float[1];
			// distanceBetween writes the distance in meters into the first slot of the array.
			Location.distanceBetween(location.getLatitude(), location.getLongitude(),
					event.coordinates.latitude, event.coordinates.longitude, result);
			return result[0];
		}
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel dest, final int flags) {
		dest.writeParcelable(settings, 0);
		dest.writeList(entries);
	}

	public Results() {
		// NOTE: Empty constructor for parcelable
	}

	private Results(final Parcel src) {
		this();
		settings = src.readParcelable(Settings.class.getClassLoader());
		src.readList(entries, Event2.class.getClassLoader());
		// Re-links each entry to the settings just read, as addEntry does.
		for (final Event2 entry : entries) {
			entry.settings = settings;
		}
		cache = null;
		pending = null;
	}

}
