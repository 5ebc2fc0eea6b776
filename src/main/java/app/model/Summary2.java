/*
 * Holds six strings and four counts and passes them through a Parcel: the four counts first, then
 * the six strings. This order differs from the declaration order, and both createFromParcel and
 * writeToParcel must keep it.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class Summary2 implements Parcelable {

    public static final Creator<Summary2> CREATOR = new Creator<Summary2>() {

        public final Summary2 createFromParcel(Parcel parcel) {

            final Summary2 summary2 = new Summary2();

            // Reading must follow the write order exactly; swapping an int read and a string read
            // would misread every field after it.
            summary2.firstCount = parcel.readInt();
            summary2.secondCount = parcel.readInt();
            summary2.thirdCount = parcel.readInt();
            summary2.fourthCount = parcel.readInt();
            summary2.first = parcel.readString();
            summary2.second = parcel.readString();
            summary2.third = parcel.readString();
            summary2.fourth = parcel.readString();
            summary2.fifth = parcel.readString();
            summary2.sixth = parcel.readString();

            return summary2;
        }

        public final Summary2[] newArray(int size) {

            return new Summary2[size];
        }
    };

    /**
     * Plain text with no checks; any of these may be set to null and still be written, since
     * writeString accepts null.
     */
    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;
    public String sixth;
    public int firstCount;
    public int secondCount;
    public int thirdCount;
    public int fourthCount;

    /**
     * Strings start empty and counts at zero, so a fresh summary starts with no null strings.
     */
    public Summary2() {
        this.first = "";
        this.second = "";
        this.third = "";
        this.fourth = "";
        this.fifth = "";
        this.sixth = "";
        this.firstCount = 0;
        this.secondCount = 0;
        this.thirdCount = 0;
        this.fourthCount = 0;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {

        parcel.writeInt(firstCount);
        parcel.writeInt(secondCount);
        parcel.writeInt(thirdCount);
        parcel.writeInt(fourthCount);
        parcel.writeString(first);
        parcel.writeString(second);
        parcel.writeString(third);
        parcel.writeString(fourth);
        parcel.writeString(fifth);
        parcel.writeString(sixth);
    }
}
