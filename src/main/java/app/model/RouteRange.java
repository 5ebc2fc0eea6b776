/*
 * A parcelable route group that EventInfo reads by index: start and end bound annotation order and
 * route pin ids inclusively, and interval serves as the status bitmask for annotations.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class RouteRange implements Parcelable
{
	public int start;
	public int end;
	public int interval;
	public String label;


	public RouteRange()
	{
		this.label = "";
	}


	public int describeContents()
	{
		return 0;
	}


	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeInt(this.start);
		dest.writeInt(this.end);
		dest.writeInt(this.interval);
		dest.writeString(this.label);
	}


	public static final Parcelable.Creator<RouteRange> CREATOR = new Parcelable.Creator<RouteRange>()
	{
		public RouteRange createFromParcel(Parcel in)
		{
			RouteRange r = new RouteRange();
			r.label = "";
			// Fields are read back in the same order writeToParcel writes them.
			r.start = in.readInt();
			r.end = in.readInt();
			r.interval = in.readInt();
			r.label = in.readString();

			return r;
		}


		public RouteRange[] newArray(int size)
		{
			return new RouteRange[size];
		}
	};
}
