/*
 * Holds a user's personal and contact details, restores them from shared preferences, and passes
 * them between Android components as a Parcel. load reads the JSON string stored under a key taken
 * from ConfigStore, maps it back into a Profile, and keeps it only if its complete flag is set.
 * Otherwise load returns a blank profile. writeToParcel and CREATOR must handle the fields in the
 * same order, with the two flags packed into one boolean array at the end.
 */
package app.model;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.util.ConfigStore;
import dk.jaldedex.common.data.App;
import json.JsonMapper;

public final class Profile implements Parcelable {

	public int type = 0;
	public String firstName = "";
	public String lastName = "";
	public String email = "";
	public String phone = "";
	public String street = "";
	public String city = "";
	public String zip = "";
	public String country = "";
	public String state = "";
	public String website = "";
	public int age = -1;
	public String nickname = "";
	public String bio = "";
	public boolean verified = false;
	public boolean complete = false;

	public static Profile load () {
		String storageKey = ConfigStore.getValue("BL_PROFILE_KEY");
		// Restore any previously saved profile
		Log.d("DEBUG", "restore profile: "+storageKey);
		SharedPreferences prefs = App.getPrefs();
		Profile profile = null;
		// A null default means no saved entry, which skips JSON mapping entirely.
		String data = prefs.getString( storageKey, null);
		if(data != null) {
			JsonMapper m = new JsonMapper();
			profile = (Profile) m.fromJson(Profile.class, data);
			// A saved profile that is not marked complete is thrown away, so the caller gets a
			// fresh blank one rather than partial data.
			if(profile.complete) {
				return profile;
			}
		}
		// No complete profile on record, create a new blank one
		profile = new Profile();
		return profile;
	}

	@Override
	public int describeContents() { return 0; }

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(type);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(street);
		dest.writeString(city);
		dest.writeString(zip);
		dest.writeString(country);
		dest.writeString(state);
		dest.writeString(website);
		dest.writeInt(age);
		dest.writeString(nickname);
		dest.writeString(bio);
		// Both flags travel as one array of length two; index 0 is verified and index 1 is
		// complete, and CREATOR reads them back at the same positions.
		boolean[] bools = {verified, complete};
		dest.writeBooleanArray(bools);
	}

	public static final Parcelable.Creator<Profile> CREATOR = new Parcelable.Creator<Profile>() {
		public Profile createFromParcel(Parcel in) {
			Profile profile = new Profile();
			profile.type = in.readInt();
			profile.firstName = in.readString();
			profile.lastName = in.readString();
			profile.email = in.readString();
			profile.phone = in.readString();
			profile.street = in.readString();
			profile.city = in.readString();
			profile.zip = in.readString();
			profile.country = in.readString();
			profile.state = in.readString();
			profile.website = in.readString();
			profile.age = in.readInt();
			profile.nickname = in.readString();
			profile.bio = in.readString();
			// readBooleanArray fills an existing array whose length must match the two written
			// values.
			boolean[] bools = { false, false };
			in.readBooleanArray(bools);
			profile.verified = bools[0];
			profile.complete = bools[1];
			return profile;
		}

		public Profile[] newArray(int size) {
			return new Profile[size];
		}
	};
}
