/*
 * Parcelable holder of registration entries plus two lists of corrections matched by eventId;
 * filterByStatus first merges the corrections into the entries, then selects by status.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils;

public final class RegistrationBundle implements Parcelable {

	public List<Event2> entries = new ArrayList();
	public List<Event2> statusUpdates = new ArrayList();
	public List<Event2> statusOverrides = new ArrayList();
	
	public RegistrationBundle(){
	}
	public ArrayList filterByStatus(int status){
		// Changes entries in place before filtering. For status 2 an entry also needs a non-empty
		// customUrl, so a status-2 entry without one is left out.
		applyStatusOverrides();
		ArrayList out = new ArrayList();
		for (Event2 e : entries) {
			if (e.statusCode==status &&
				e.getStatusCode()>=2) {
				if (status!=2 || !StringUtils.isEmpty(e.customUrl))
					out.add(e); 
			}
		}
		return out;
	}
	public void applyStatusOverrides(){
		// Updates run first and a matching override then sets statusCode again, so overrides win;
		// within each list the last match wins, and repeated calls give the same result.
		for (Event2 e : entries) {
			// process updates
			for (Event2 up: statusUpdates) {
				if (up.eventId==e.eventId) {
					e.customUrl  = up.customUrl;
					e.statusCode = up.statusCode;
					e.progressPercent = up.progressPercent;
				}
			}
			// process subsequent status changes
			for (Event2 up: statusOverrides) {
				if (up.eventId==e.eventId)
					e.statusCode = up.statusCode;
			}
			
		}
	}
	@Override
	public int describeContents() { return 0; }
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// createFromParcel reads the three lists back in this same order.
		out.writeList(entries);
		out.writeList(statusUpdates);
		out.writeList(statusOverrides);
	}
	public static final Parcelable.Creator<RegistrationBundle> CREATOR =
	new Parcelable.Creator() {
		@Override
		public RegistrationBundle createFromParcel(Parcel in) {
			RegistrationBundle s = new RegistrationBundle();
			s.entries = new ArrayList();
			s.statusUpdates = new ArrayList();
			s.statusOverrides = new ArrayList();
			in.readList(s.entries,Event2.class.getClassLoader());
			in.readList(s.statusUpdates,Event2.class.getClassLoader());
			in.readList(s.statusOverrides,Event2.class.getClassLoader());
			return s;
		}
		@Override
		public RegistrationBundle[] newArray(int size) {
			return new RegistrationBundle[size];
		}
	};
}
