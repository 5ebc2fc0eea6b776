/*
 * Holds an id, a title and three lists, and copies them through a Parcel in a fixed order: id,
 * title, then listA, listB and listC, which createFromParcel reads back the same way.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Directory implements Parcelable {

    public static final Creator<Directory> CREATOR = new Creator<Directory>() {

        public final Directory createFromParcel(Parcel parcel) {

            final Directory directory = new Directory();

            directory.id = parcel.readString();
            directory.title = parcel.readString();
            // Each list is filled in place with elements rebuilt through Label's class loader; the
            // constructor's empty lists receive them.
            parcel.readList(directory.listA, Label.class.getClassLoader());
            parcel.readList(directory.listB, Label.class.getClassLoader());
            parcel.readList(directory.listC, Label.class.getClassLoader());

            return directory;
        }

        public final Directory[] newArray(int size) {

            return new Directory[size];
        }
    };

    public ArrayList listA;
    public ArrayList listB;
    public ArrayList listC;
    public String id;
    public String title;

    public Directory() {
        this.listA = new ArrayList();
        this.listB = new ArrayList();
        this.listC = new ArrayList();
        this.id = "";
        this.title = "";
    }

    /**
     * Stores the reference as given, so a null title is kept and later written as a null string.
     */
    public final void setTitle(String title) {

        this.title = title;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeList(listA);
        parcel.writeList(listB);
        parcel.writeList(listC);
    }
}
