/*
 * Parcelable map pin pairing an id with a position, built empty or from strings whose first two
 * items are coordinates and fourth is the id.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class MapPin implements Parcelable {

	public int pinId = 0;
	public LatLng position = null;

	public MapPin(){
		super();
	}
	public MapPin(String[] values){
		super();
		// Shorter arrays keep the defaults; if the id parses but a coordinate does not, pinId is
		// kept and position stays null.
		if (values.length>=4) {
			try {
				pinId = Integer.parseInt(values[3]);
				position = new LatLng(Double.parseDouble(values[0]),Double.parseDouble(values[1]));
			}
			catch (NumberFormatException e) { e.printStackTrace(); }
		}
	}
	@Override
	public int describeContents() { return 0; }
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(pinId);
		// A null position is written as 0,0, so after a round trip it comes back as a LatLng at
		// 0,0.
		if (position!=null) {
			out.writeDouble(position.latitude);
			out.writeDouble(position.longitude);
		}
		else {
			out.writeDouble(0);
			out.writeDouble(0);
		}
	}
	public static final Parcelable.Creator<MapPin> CREATOR =
		new Parcelable.Creator() {
			@Override
			public MapPin createFromParcel(Parcel in) {
				MapPin m = new MapPin();
				m.pinId = in.readInt();
				// Java evaluates arguments left to right, so latitude is read first, matching the
				// write order.
				m.position = new LatLng(in.readDouble(),in.readDouble());
				return m;
			}
			@Override
			public MapPin[] newArray(int size) {
				return new MapPin[size];
			}
		
	};
}
