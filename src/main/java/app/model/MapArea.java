/*
 * A labeled rectangle given by two LatLng corners, passed between Android components as a
 * Parcelable; EventInfo carries one as its area.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class MapArea implements Parcelable
{
	public String label;
	public LatLng corner1;
	public LatLng corner2;


	public MapArea()
	{
		this.label = "";
		this.corner1 = null;
		this.corner2 = null;
	}


	public int describeContents()
	{
		return 0;
	}


	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.label);
		dest.writeValue(this.corner1);
		dest.writeValue(this.corner2);
	}


	public static final Parcelable.Creator<MapArea> CREATOR = new Parcelable.Creator<MapArea>()
	{
		public MapArea createFromParcel(Parcel in)
		{
			MapArea area = new MapArea();
			area.label = "";
			area.corner1 = null;
			area.corner2 = null;

			// Reads the label and then the two corners in the same order writeToParcel writes
			// them; either corner may be null.
			area.label = in.readString();
			area.corner1 = (LatLng)in.readValue(LatLng.class.getClassLoader());
			area.corner2 = (LatLng)in.readValue(LatLng.class.getClassLoader());

			return area;
		}


		public MapArea[] newArray(int size)
		{
			return new MapArea[size];
		}
	};
}
