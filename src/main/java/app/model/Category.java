/*
 * Names one category of a result tree and owns its list of groups. The Parcelable form writes
 * name, code, label and then the group list, and createFromParcel reads them back in that order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class Category implements Parcelable {

    public String name;
    public String code;
    public String label;
    public ArrayList<Group> groups;

    /**
     * Throws IndexOutOfBoundsException when groups is empty, so callers must know that at least
     * one group exists.
     */
    public final Group getFirstGroup() {
    	return (Group) this.groups.get(0);
    }

    /**
     * Gives empty strings and an empty list; the int overload below leaves every field null
     * instead.
     */
    public Category() {
    	name = "";
    	code = "";
    	label = "";
        this.groups = new ArrayList();
    }

    // leaves the fields unset
    public Category(final int ignored) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int arg1) {
        out.writeString(this.name);
        out.writeString(this.code);
        out.writeString(this.label);
        out.writeList(this.groups);
    }

    public static final Creator<Category> CREATOR = new Creator() {

        @Override
        public final Object[] newArray(final int size) {
            return new Category[size];
        }

        @Override
        public final Object createFromParcel(final Parcel input) {
            // The defaults are replaced by the reads, but groups must be a non-null list before
            // readList can append to it.
            final Category instance = new Category();
            instance.name = "";
        	instance.code = "";
        	instance.label = "";
            instance.groups = new ArrayList();

            instance.name = input.readString();
            instance.code = input.readString();
            instance.label = input.readString();
            input.readList(instance.groups, Section.class.getClassLoader());
            return instance;
        }
    };
}
