/*
 * Holds a titled item with levels, three timestamps, a score, a pinned flag and venue lists, and
 * passes the fields written in writeToParcel through a Parcel. createFromParcel reads them back in
 * the same order: title, level, category, the three longs, score, pinned, then tagsA.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Event implements Parcelable {

    public static final Creator<Event> CREATOR = new Creator<Event>() {

        public final Event createFromParcel(Parcel parcel) {

            final Event event = new Event();

            event.title = parcel.readString();
            event.level = parcel.readInt();
            event.category = parcel.readInt();
            event.startTime = parcel.readLong();
            event.endTime = parcel.readLong();
            event.updatedTime = parcel.readLong();
            event.score = parcel.readDouble();

            // pinned travels as a one-element boolean array; readBooleanArray needs the receiving
            // array's length to equal the written length, which is 1 here.
            final boolean[] flags = new boolean[1];

            parcel.readBooleanArray(flags);
            event.pinned = flags[0];
            // Venues are rebuilt with Venue's class loader and appended to the empty list from the
            // constructor.
            parcel.readList(event.tagsA, Venue.class.getClassLoader());

            return event;
        }

        public final Event[] newArray(int size) {

            return new Event[size];
        }
    };

    public String title;
    public int level;
    public int category;
    public int flags;
    public long startTime;
    public long endTime;
    public long updatedTime;
    public double score;
    public boolean pinned;
    public ArrayList<Venue> tagsA;
    public ArrayList<MapPin> tagsB;

    /**
     * All numbers start at zero and both lists empty, so a fresh event is an empty, unpinned item.
     */
    public Event() {
        this.title = "";
        this.level = 0;
        this.category = 0;
        this.flags = 0;
        this.startTime = 0L;
        this.endTime = 0L;
        this.updatedTime = 0L;
        this.score = 0.0;
        this.pinned = false;
        this.tagsA = new ArrayList();
        this.tagsB = new ArrayList();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(title);
        parcel.writeInt(level);
        parcel.writeInt(category);
        parcel.writeLong(startTime);
        parcel.writeLong(endTime);
        parcel.writeLong(updatedTime);
        parcel.writeDouble(score);
        parcel.writeBooleanArray(new boolean[]{pinned});
        parcel.writeList(tagsA);
    }
}
