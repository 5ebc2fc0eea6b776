/*
 * Carries a name and a count across Android parcels.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class NamedCount implements Parcelable {
	public static final Parcelable.Creator<NamedCount> CREATOR = new Parcelable.Creator() {
		@Override
		public final Object createFromParcel(Parcel parcel) {
			NamedCount namedCount = new NamedCount();
			namedCount.name = "";
			namedCount.count = 0;
			// The read order must match writeToParcel: the name string first, then the count int,
			// or the values come back shifted.
			namedCount.name = parcel.readString();
			namedCount.count = parcel.readInt();

			return namedCount;
		}

		@Override
		public final Object[] newArray(int size) {
			return new NamedCount[size];
		}
	};
	public String name;
	public int count;

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel parcel, int mode) {
		parcel.writeString(this.name);
		parcel.writeInt(this.count);
	}
}
