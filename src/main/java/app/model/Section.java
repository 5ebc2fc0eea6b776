/*
 * Holds a section's code, global id, tag, header and rows, which ContentParser fills with Session
 * objects, and passes them through a Parcel in that order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Section implements Parcelable {

    public static final Creator<Section> CREATOR = new Creator<Section>() {

        public final Section createFromParcel(Parcel parcel) {

            final Section section = new Section();

            section.code = parcel.readString();
            section.globalId = parcel.readString();
            section.tag = parcel.readString();
            section.header = parcel.readString();
            // Rows are appended to the constructor's empty list and rebuilt through Section's
            // class loader.
            parcel.readList(section.rows, Section.class.getClassLoader());

            return section;
        }

        public final Section[] newArray(int size) {

            return new Section[size];
        }
    };

    public String code;
    public String globalId;
    public String tag;
    public String header;
    public ArrayList rows;

    public Section() {
        this.code = "";
        this.globalId = "";
        this.tag = "";
        this.header = "";
        this.rows = new ArrayList();
    }

    /**
     * Casts the stored element to Session; an index outside 0 to size minus one throws
     * IndexOutOfBoundsException, and an element that is not a Session throws ClassCastException.
     */
    public final Session getRow(final int n) {
        return (Session) rows.get(n);
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeString(code);
        parcel.writeString(globalId);
        parcel.writeString(tag);
        parcel.writeString(header);
        parcel.writeList(rows);
    }
}
