/*
 * Describes a place with a name, address, phone, a distance that getDistanceText divides by 1000,
 * rating values, coordinates, map sizing and a selected flag, and passes all of it through a
 * Parcel in declaration order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Venue implements Parcelable {

    public static final Creator<Venue> CREATOR = new Creator<Venue>() {

        public final Venue createFromParcel(Parcel parcel) {

            final Venue venue = new Venue();

            venue.name = parcel.readString();
            venue.address = parcel.readString();
            venue.phone = parcel.readString();
            // Ints and doubles are read in exactly the order writeToParcel writes them; moving one
            // line on either side shifts every field after it.
            venue.distanceMeters = parcel.readInt();
            venue.rating = parcel.readInt();
            venue.reviewCount = parcel.readInt();
            venue.priceLevel = parcel.readInt();
            venue.openFlag = parcel.readInt();
            venue.closeFlag = parcel.readInt();
            venue.latitude = parcel.readDouble();
            venue.longitude = parcel.readDouble();
            venue.sortOrder = parcel.readInt();
            venue.zoom = parcel.readInt();
            venue.widthPx = parcel.readInt();
            venue.heightPx = parcel.readInt();

            // selected travels as a one-element boolean array, matching the array writeToParcel
            // writes; readBooleanArray needs the two lengths to agree.
            final boolean[] flags = new boolean[1];

            parcel.readBooleanArray(flags);
            venue.selected = flags[0];

            return venue;
        }

        public final Venue[] newArray(int size) {

            return new Venue[size];
        }
    };

    public String name;
    public String address;
    public String phone;
    public int distanceMeters;
    public int rating;
    public int reviewCount;
    public int priceLevel;
    public int openFlag;
    public int closeFlag;
    public double latitude;
    public double longitude;
    public int sortOrder;
    public int zoom;
    public int widthPx;
    public int heightPx;
    public boolean selected;

    public Venue() {
        this.name = "";
        this.address = "";
        this.phone = "";
        this.distanceMeters = 0;
        this.rating = 0;
        this.reviewCount = 0;
        this.priceLevel = 0;
        this.openFlag = 0;
        this.closeFlag = 0;
        this.latitude = 0.0;
        this.longitude = 0.0;
        this.sortOrder = 0;
        this.zoom = 0;
        this.widthPx = 0;
        this.heightPx = 0;
        this.selected = false;
    }

    public final String getDistanceText() {

        // Whole hundreds print as a rounded whole number and all other values with one decimal.
        // For example, 1234 has remainder 34 and gives "1.2", while 3000 has remainder 0 and gives
        // "3". A negative distance has a remainder of zero or below, so it always takes the
        // whole-number form.
        if (distanceMeters % 100 > 0) {
            // String.format uses the default locale, so the decimal separator may be a comma, as
            // in "1,2".
            return String.format("%.1f", new Object[]{Float.valueOf((float) distanceMeters / 1000.0f)});
        }

        return String.format("%.0f", new Object[]{Float.valueOf((float) distanceMeters / 1000.0f)});
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(phone);
        parcel.writeInt(distanceMeters);
        parcel.writeInt(rating);
        parcel.writeInt(reviewCount);
        parcel.writeInt(priceLevel);
        parcel.writeInt(openFlag);
        parcel.writeInt(closeFlag);
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
        parcel.writeInt(sortOrder);
        parcel.writeInt(zoom);
        parcel.writeInt(widthPx);
        parcel.writeInt(heightPx);
        parcel.writeBooleanArray(new boolean[]{selected});
    }
}
