/*
 * Holds one alert's marker object, two text fields and two int levels, and copies them to and from
 * an Android Parcel so it can be passed between components; createFromParcel must read the fields
 * in the same order that writeToParcel writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public final class Alert implements Parcelable {

    public static final Creator<Alert> CREATOR = new Creator<Alert>() {

        public final Alert createFromParcel(Parcel parcel) {

            final Alert alert = new Alert();

            // writeValue tags the value with its type, so readValue can rebuild the marker or
            // null, loading its class through Event3's class loader.
            alert.marker = (Event3) parcel.readValue(Event3.class.getClassLoader());
            alert.message = parcel.readString();
            alert.detail = parcel.readString();
            alert.severity = parcel.readInt();
            alert.priority = parcel.readInt();

            return alert;
        }

        public final Alert[] newArray(int size) {

            return new Alert[size];
        }
    };

    public Event3 marker;
    public String message;
    public String detail;
    public int severity;
    public int priority;

    public Alert() {
        this.marker = null;
        this.message = "";
        this.detail = "";
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {

        parcel.writeValue(marker);
        parcel.writeString(message);
        parcel.writeString(detail);
        parcel.writeInt(severity);
        parcel.writeInt(priority);
    }
}
