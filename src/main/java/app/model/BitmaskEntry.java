/*
 * Parcelable entry holding a key, a label and a flag number; resolveValue prefers a lookup by key
 * and falls back to the icon chosen from the flag's single-bit mask.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import dk.jaldedex.common.data.App;

import app.util.StringUtils;

public final class BitmaskEntry implements Parcelable {

	public String key = "";
	public String label = "";
	
	public int flags = 0;
	
	public int resolveValue(boolean useIntBitmask) { 
		// An empty key, or any exception thrown by the key lookup, falls through to iconForFlag.
		if (!StringUtils.isEmpty(key)) {
			try {
				return App.getDrawableId(key);
			}
			catch (Exception ignored) {}
		}
		return EventInfo.iconForFlag(toBitmask(),useIntBitmask);
	}
	
	public int toBitmask() {
		// flags 0 gives 0, flags 5 gives 1<<5 = 32, and 31 or more gives the fixed mask
		// 0xFFFFFFEF.
		if (flags==0) return 0;
		else if (flags<31)
			return (0x1<<flags);
		else return 0xFFFFFFEF;
	}
	public BitmaskEntry() {
		super();
	}
	@Override
	public int describeContents() { return 0; }
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// this.flags is needed because the parameter named flags hides the field; createFromParcel
		// reads the three values back in this order.
		out.writeInt(this.flags);
		out.writeString(key);
		out.writeString(label);
	}
	public static final Parcelable.Creator<BitmaskEntry> CREATOR =
		new Parcelable.Creator() {
			@Override
			public BitmaskEntry createFromParcel(Parcel in) {
				BitmaskEntry s = new BitmaskEntry();
				s.flags = in.readInt();
				s.key = in.readString();
				s.label = in.readString();
				return s;
			}
			@Override
			public BitmaskEntry[] newArray(int size) {
				return new BitmaskEntry[size];
			}
	};
}
