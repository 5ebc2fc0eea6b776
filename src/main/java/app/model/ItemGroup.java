/*
 * Wraps one list of items and passes it through a Parcel as a single list.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ItemGroup implements Parcelable {

    public static final Creator<ItemGroup> CREATOR = new Creator<ItemGroup>() {

        public final ItemGroup createFromParcel(Parcel parcel) {

            final ItemGroup itemGroup = new ItemGroup();

            // readList appends to the list the constructor created, rebuilding elements with
            // Summary2's class loader.
            parcel.readList(itemGroup.items, Summary2.class.getClassLoader());

            return itemGroup;
        }

        public final ItemGroup[] newArray(int size) {

            return new ItemGroup[size];
        }
    };

    /**
     * Elements must be types that Parcel.writeList can write, or writing throws.
     */
    public ArrayList items;

    public ItemGroup() {
        this.items = new ArrayList();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(items);
    }
}
