/*
 * Holds the settings for one image (name, rotation, quality, sample size, maximum size and a
 * selection flag) and moves them through Android Parcels. Fields are read back only by position,
 * so writeToParcel and CREATOR must stay in step.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CacheEntry
        implements Parcelable
{
    public String name;
    public int rotation;
    public int quality;
    public int sampleSize;
    public int maxSize;
    public boolean selected;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.name);
        dest.writeInt(this.rotation);
        // Sample size goes before quality, and createFromParcel reads them in this same order;
        // changing one side alone would swap the two values.
        dest.writeInt(this.sampleSize);
        dest.writeInt(this.quality);
        dest.writeInt(this.maxSize);
        dest.writeBooleanArray(new boolean[]{this.selected});
    }

    public static final Parcelable.Creator<CacheEntry> CREATOR = new Parcelable.Creator<CacheEntry>()
    {
        @Override
        public CacheEntry createFromParcel(Parcel in)
        {
            final CacheEntry ce = new CacheEntry();
            ce.name = in.readString();
            ce.rotation = in.readInt();
            ce.sampleSize = in.readInt();
            ce.quality = in.readInt();
            ce.maxSize = in.readInt();

            // The flag travels as a one-element boolean array, so the array read back must have
            // length one.
            final boolean[] selected = new boolean[1];
            in.readBooleanArray(selected);
            ce.selected = selected[0];
            return ce;
        }

        @Override
        public CacheEntry[] newArray(int size)
        {
            return new CacheEntry[size];
        }
    };
}
