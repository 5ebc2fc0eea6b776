/*
 * Describes one group inside a Category, with texts, a sort order and a list of Section subgroups.
 * It copies itself through a Parcel in a fixed field order that createFromParcel mirrors.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Group implements Parcelable {

    public String title;
    public String subtitle;
    public String code;
    public String label;
    public int sortOrder;
    /**
     * ResultSet.filterCategories replaces this whole list with only the sections that still have
     * rows.
     */
    public ArrayList<Section> subgroups;

    /**
     * index must lie inside subgroups; an out-of-range value throws IndexOutOfBoundsException.
     */
    public final Section getSubgroup(final int index) {
        return (Section) this.subgroups.get(index);
    }

    public Group() {
    	title = "";
    	subtitle = "";
    	code = "";
    	label = "";
    	sortOrder = 0;
        subgroups = new ArrayList();
    }

    // leaves the fields unset
    public Group(final int ignored) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int arg1) {
        // Strings come first, then sortOrder, then the list; reordering here without the same
        // change in createFromParcel shifts every later value.
        out.writeString(title);
        out.writeString(subtitle);
        out.writeString(code);
        out.writeString(label);
        out.writeInt(sortOrder);
        out.writeList(subgroups);
    }

    public static final Creator<Group> CREATOR = new Creator() {

        @Override
        public final Object[] newArray(final int size) {
            return new Group[size];
        }

        @Override
        public final Object createFromParcel(final Parcel input) {
            final Group instance = new Group();
            instance.title = "";
        	instance.subtitle = "";
        	instance.code = "";
        	instance.label = "";
        	instance.sortOrder = 0;
            instance.subgroups = new ArrayList();
            instance.title = input.readString();
            instance.subtitle = input.readString();
            instance.code = input.readString();
            instance.label = input.readString();
            instance.sortOrder = input.readInt();
            // readList appends into the list created just above, so a restored group starts from
            // an empty subgroups list.
            input.readList(instance.subgroups, Section.class.getClassLoader());
            return instance;
        }
    };
}
