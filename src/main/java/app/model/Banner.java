/*
 * Carries two int types, five strings and an options list, and flattens them into a Parcel and
 * back. The read order in createFromParcel mirrors the write order in writeToParcel, so any change
 * to one must be made to both.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Banner implements Parcelable {

    public static final Creator<Banner> CREATOR = new Creator<Banner>() {

        public final Banner createFromParcel(Parcel parcel) {

            final Banner banner = new Banner();

            banner.typeA = parcel.readInt();
            banner.typeB = parcel.readInt();
            banner.labelA = parcel.readString();
            banner.labelB = parcel.readString();
            banner.imageUrl = parcel.readString();
            banner.linkUrl = parcel.readString();
            banner.caption = parcel.readString();
            // readList adds the parceled elements to the list the constructor created, rebuilding
            // them through EventTime's class loader.
            parcel.readList(banner.options, EventTime.class.getClassLoader());

            return banner;
        }

        public final Banner[] newArray(int size) {

            return new Banner[size];
        }
    };

    public int typeA;
    public int typeB;
    public String labelA;
    public String labelB;
    public String imageUrl;
    public String linkUrl;
    public String caption;
    /**
     * Raw list with no element type check; writeList needs each element to be a type Parcel can
     * write.
     */
    public ArrayList options;

    public Banner() {
        this.typeA = 0;
        this.typeB = 0;
        this.labelA = "";
        this.labelB = "";
        this.imageUrl = "";
        this.linkUrl = "";
        this.caption = "";
        this.options = new ArrayList();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {

        parcel.writeInt(typeA);
        parcel.writeInt(typeB);
        parcel.writeString(labelA);
        parcel.writeString(labelB);
        parcel.writeString(imageUrl);
        parcel.writeString(linkUrl);
        parcel.writeString(caption);
        parcel.writeList(options);
    }
}
