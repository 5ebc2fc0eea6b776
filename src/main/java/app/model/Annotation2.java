/*
 * A map marker record filled from a CSV row, from a participant's live result, or by direct field
 * assignment, and passed between Android components as a Parcelable. EventInfo builds these from
 * its annotation and relay files and from race entries, then filters them by type bit, order and
 * status. Every string starts empty and location starts null, so a partly parsed row still gives a
 * usable object.
 */
package app.model;

import dk.jaldedex.common.R;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import dk.jaldedex.common.data.App;

public final class Annotation2 implements Parcelable
{
	/**
	 * Status zero means the annotation is shown whenever its order lies in the selected group's
	 * range; EventInfo treats positive statuses as a bitmask instead.
	 */
	public static final int ALWAYS_DISPLAY = 0;

	public String name;
	public String description;
	public String code;
	public String subtitle;
	public String extra;
	public String tag;
	public int type;
	public int order;
	public int status;
	public LatLng location;


	public Annotation2()
	{
		this.name = "";
		this.description = "";
		this.code = "";
		this.subtitle = "";
		this.extra = "";
		this.tag = "";
		this.location = null;
	}


	public Annotation2(String[] values)
	{
		this.name = "";
		this.description = "";
		this.code = "";
		this.subtitle = "";
		this.extra = "";
		this.tag = "";
		this.location = null;

		// Rows of 12 or more fields use fixed columns. Column 0 is a bit position made into the
		// type mask, so "3" gives 8. Columns 1 and 2 are latitude and longitude, 3 is order, 4 is
		// status and 5 is tag. Text pairs follow: "en" takes columns 6, 8 and 10, and other
		// locales take 7, 9 and 11. Column 12 is an optional extra.
		if(values.length > 11)
		{
			try
			{
				this.type = 1 << Integer.parseInt(values[0]);
				this.order = Integer.parseInt(values[3]);
				this.status = Integer.parseInt(values[4]);
				this.tag = values[5];

				this.location = new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[2]));

				if(!App.getStringResource(R.string.save_locale).equals("en"))
				{
					this.name = values[7];
					this.description = values[9];
					this.subtitle = values[11];
				}
				else
				{
					this.name = values[6];
					this.description = values[8];
					this.subtitle = values[10];
				}


				if(values.length > 12)
					this.extra = values[12];
			}
			catch(NumberFormatException ex)
			{
				// A bad number stops parsing at that field and keeps the fields set before it,
				// such as a type without a location.
				ex.printStackTrace();
			}
		}
		else if(values.length == 3)
		{
			try
			{
				// Three-field rows give name and tag, and the description becomes "tag - third
				// field".
				this.name = values[0];
				this.tag = values[1];
				this.description = this.tag + " - " + values[2];
			}
			catch(NumberFormatException ex)
			{
				ex.printStackTrace();
			}
		}
	}


	public Annotation2(int pointType, Participant entry, LatLng latlon)
	{
		this.name = "";
		this.description = "";
		this.code = "";
		this.subtitle = "";
		this.extra = "";
		this.tag = "";
		this.location = null;

		try
		{
			this.type = pointType;
			this.order = entry.result.getDistanceMeters();

			// Type 64 takes a fixed code instead of the bib, picked first by fieldA "M" and then
			// by the "da" locale.
			if(pointType == 64)
			{
				if(entry.fieldA.equals("M"))
					this.code = "M1";
				else if(App.getStringResource(R.string.save_locale).equals("da"))
					this.code = "K1";
				else
					this.code = "W1";
			}
			else
			{
				this.code = entry.getBib();
			}

			this.status = 0;
			this.location = latlon;
			this.name = entry.getFullName();

			if(App.getStringResource(R.string.save_locale).equals("da"))
			{
				if(entry.result.getState() == 3)
					this.description = "Distance: " + entry.result.getDistanceString(true) + " / Sluttid: " + WorkoutSummary.formatHms(entry.result.stationaryTime);
				else
					this.description = "Distance: ".concat(entry.result.getDistanceText(true));
			}
			else
			{
				if(entry.result.getState() == 3)
					this.description = "Distance: " + entry.result.getDistanceString(true) + " / Finish Time: " + WorkoutSummary.formatHms(entry.result.stationaryTime);
				else
					this.description = "Distance: ".concat(entry.result.getDistanceText(true));
			}
		}
		catch(NumberFormatException ex)
		{
			ex.printStackTrace();
		}
	}


	public LatLng offsetLocation()
	{
		// Shifts the point slightly south and west by the float 0.000001 widened to double;
		// without a location it returns 0,0.
		if(this.location != null)
			return new LatLng(this.location.latitude - 0.000001f, this.location.longitude - 0.000001f);
		else
			return new LatLng(0.0, 0.0);
	}


	@Override
	public int describeContents()
	{
		return 0;
	}


	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// The write order must match the read order in createFromParcel field for field.
		dest.writeString(this.tag);
		dest.writeString(this.name);
		dest.writeString(this.description);
		dest.writeString(this.code);
		dest.writeString(this.subtitle);
		dest.writeString(this.extra);
		dest.writeInt(this.type);
		dest.writeInt(this.order);
		dest.writeInt(this.status);
		dest.writeValue(this.location);
	}


	public static final Parcelable.Creator<Annotation2> CREATOR = new Parcelable.Creator<Annotation2>()
	{
		public Annotation2 createFromParcel(Parcel in)
		{
			Annotation2 a = new Annotation2();
			a.name = "";
			a.description = "";
			a.code = "";
			a.subtitle = "";
			a.extra = "";
			a.tag = "";
			a.location = null;

			a.tag = in.readString();
			a.name = in.readString();
			a.description = in.readString();
			a.code = in.readString();
			a.subtitle = in.readString();
			a.extra = in.readString();
			a.type = in.readInt();
			a.order = in.readInt();
			a.status = in.readInt();
			a.location = (LatLng) in.readValue(LatLng.class.getClassLoader());

			return a;
		}


		public Annotation2[] newArray(int size)
		{
			return new Annotation2[size];
		}
	};
}
