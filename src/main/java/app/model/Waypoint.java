/*
 * A Parcelable map point holding a type code, name, description, address, optional time and
 * optional LatLng position, written to and rebuilt from a Parcel in one fixed field order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public final class Waypoint implements Parcelable
{
    public int type;
    public String name;
    public String description;
    public String address;
    public Date time;
    public LatLng location;

    /**
     * Text fields start empty rather than null, while time and location stay null until assigned.
     */
    public Waypoint()
    {
        type = 0;
        time = null;
        name = "";
        description = "";
        address = "";
        location = null;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public static final Parcelable.Creator<Waypoint> CREATOR = new Parcelable.Creator()
    {
        @Override
        public final Object createFromParcel(Parcel in)
        {
            Waypoint l = new Waypoint();
            // Fields are read in exactly the order writeToParcel writes them, so changing one side
            // without the other misaligns every later field.
            l.type = in.readInt();
            l.name = in.readString();
            l.description = in.readString();
            l.address = in.readString();
            l.time = (Date) in.readValue(Date.class.getClassLoader());
            l.location = (LatLng) in.readValue(LatLng.class.getClassLoader());
            return l;
        }

        @Override
        public final Object[] newArray(int size)
        {
            return new Waypoint[size];
        }
    };

    @Override
    public final void writeToParcel(Parcel dst, int flags)
    {
        dst.writeInt(type);
        dst.writeString(name);
        dst.writeString(description);
        dst.writeString(address);
        // writeValue is used for time and location because it also encodes null, which the
        // matching readValue calls restore.
        dst.writeValue(time);
        dst.writeValue(location);
    }
}
