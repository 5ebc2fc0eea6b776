/*
 * Holds the signed-in user's role and event identifiers and saves and restores them as JSON in app
 * preferences, under a key read from ConfigStore. It also fills a home URL template from them.
 * restoreProfile accepts a stored profile only when its ownerId equals the configured selected id;
 * otherwise it resets the stored data.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import app.util.ConfigStore;

import dk.jaldedex.common.data.App;

import json.JsonMapper;

public final class UserProfile implements Parcelable {

    public int ownerId;
    public int eventId;
    public int registrationId;
    public int role;
    /**
     * Not written to the Parcel, so a restored copy has it null.
     */
    public Participant account;
    public String lastName;
    public String firstName;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel out, final int arg1) {
        out.writeInt(this.ownerId);
        out.writeInt(this.eventId);
        out.writeInt(this.registrationId);
        out.writeInt(this.role);
        out.writeString(this.firstName);
        out.writeString(this.lastName);
    }

    public static final Creator<UserProfile> CREATOR = new Creator() {

        @Override
        public final Object[] newArray(final int size) {
            return new UserProfile[size];
        }

        @Override
        public final Object createFromParcel(final Parcel input) {
            final UserProfile instance = new UserProfile();
            instance.ownerId = input.readInt();
            instance.eventId = input.readInt();
            instance.registrationId = input.readInt();
            instance.role = input.readInt();
            instance.firstName = input.readString();
            instance.lastName = input.readString();
            return instance;
        }
    };

    public final String getRoleName() {
        // Only role 2 names a participant; every other value, including the 0 used by
        // restoreProfile's fresh profiles, gives "spectator".
        if (this.role == 2) {
            return "participant";
        } else {
            return "spectator";
        }
    }

    /**
     * The first argument becomes role, and the second fills both ownerId and eventId.
     */
    public UserProfile(final int id, final int eventId) {
        this.role = id;
        this.ownerId = eventId;
        this.eventId = eventId;
        this.registrationId = 0;
        this.firstName = "";
        this.lastName = "";
    }

    public UserProfile() {
    }

    public static void saveProfile(final UserProfile profile) {
    	final String json = new JsonMapper().toJson(profile);
    	final String key = ConfigStore.getString("BL_SIMPLE_PROFILE_KEY");
    	Log.d("DEBUG", "Save profile: ".concat(key));
        App.getPrefs().edit().putString(key, json).apply();
    }

    public static UserProfile restoreProfile(final int ownerId) {
        final String key = ConfigStore.getString("BL_SIMPLE_PROFILE_KEY");
        Log.d("DEBUG", "restore profile: ".concat(key));
        final String json = App.getPrefs().getString(key, null);
        if (json != null) {
            try {
            	final UserProfile result = (UserProfile) new JsonMapper().fromJson(UserProfile.class, json);
                // A stored profile for another owner is discarded: the default image URL is
                // cleared and a fresh profile for the selected id overwrites it. The profile
                // returned is still built from the ownerId argument.
                if (result.ownerId == App.getConfig().selectedId) {
                    return result;
                }
                App.saveDefaultImageUrl("");
            	UserProfile.saveProfile(new UserProfile(0, App.getConfig().selectedId));
            } catch (final Exception ex) {
            	// an unreadable profile falls back to a fresh one
            }
        }
        // Reached when nothing is stored, when the owner differs, or when parsing or saving threw.
        return new UserProfile(0, ownerId);
    }

    public final String buildUrl() {
        // Each placeholder is replaced wherever it occurs; for eventId 7 and registrationId 0,
        // "[eventid]" becomes "7" and "[onregid]" becomes "0".
        return ConfigStore.getString("UL_HOME_URL").replace("[base]", ConfigStore.getString("UL_BASE_URL"))
                .replace("[apu]", ConfigStore.getString("UL_APU"))
                .replace("[apk]", ConfigStore.getValue("UL_APK"))
                .replace("[eventid]", String.valueOf(this.eventId))
                .replace("[onregid]", String.valueOf(this.registrationId));
    }

}
