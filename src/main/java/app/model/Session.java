/*
 * Holds one schedule row with its texts, times and numbers, and carries it through a Parcel. The
 * order in writeToParcel differs from the declaration order, but createFromParcel reads in exactly
 * that order, so a field that is added or moved must change in both together. getDisplayTitle and
 * getDisplayCode each choose between a preferred field and a fallback, depending on whether the
 * preferred one is empty.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

import app.util.StringUtils;

public final class Session implements Parcelable {

    public String key;
    public String code;
    public String title;
    public String localTitle;
    public String room;
    public String track;
    public String speaker;
    public String company;
    public String bio;
    /**
     * ResultSet.filterCategories reads this as comma-separated terms, where a leading "!" marks a
     * term that excludes the row when the filter contains it.
     */
    public String notes;
    public String link;
    public String fallbackCode;
    public String level;
    public String language;
    public String startTime;
    public Date startDate;
    public Date endDate;
    public int sortIndex;
    public int capacity;

    @Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(final Parcel out, final int arg1) {
		out.writeString(this.key);
		out.writeString(this.localTitle);
		out.writeString(this.room);
		out.writeString(this.track);
		out.writeString(this.speaker);
		out.writeString(this.company);
		out.writeString(this.bio);
		out.writeString(this.link);
		out.writeString(this.fallbackCode);
		out.writeString(this.language);
		out.writeString(this.level);
		out.writeString(this.startTime);
		// Dates go through writeValue, which also records null, so an unset startDate or endDate
		// comes back as null.
		out.writeValue(this.startDate);
		out.writeString(this.title);
		out.writeInt(this.sortIndex);
		out.writeInt(this.capacity);
		out.writeString(this.code);
		out.writeString(this.notes);
		out.writeValue(this.endDate);
	}

	public static final Creator<Session> CREATOR = new Creator() {
		@Override
        public final Object[] newArray(final int size) {
			return new Session[size];
		}

		@Override
        public final Object createFromParcel(final Parcel in) {
			// The no-argument constructor already sets these defaults, and every one is then
			// replaced by the reads below.
			final Session instance = new Session();
			instance.key = "";
			instance.code = "";
			instance.title = "";
			instance.localTitle = "";
			instance.room = "";
			instance.track = "";
			instance.speaker = "";
			instance.company = "";
			instance.bio = "";
			instance.notes = "";
			instance.link = "";
			instance.fallbackCode = "";
			instance.language = "";
			instance.level = "";
			instance.startTime = "";
			instance.startDate = null;
			instance.endDate = null;
			instance.sortIndex = 0;
			instance.capacity = 0;

			instance.key = in.readString();
			instance.localTitle = in.readString();
			instance.room = in.readString();
			instance.track = in.readString();
			instance.speaker = in.readString();
			instance.company = in.readString();
			instance.bio = in.readString();
			instance.link = in.readString();
			instance.fallbackCode = in.readString();
			instance.language = in.readString();
			instance.level = in.readString();
			instance.startTime = in.readString();
			instance.startDate = (Date) in.readValue(Date.class.getClassLoader());
			instance.title = in.readString();
			instance.sortIndex = in.readInt();
			instance.capacity = in.readInt();
			instance.code = in.readString();
			instance.notes = in.readString();
			instance.endDate = (Date) in.readValue(Date.class.getClassLoader());
			return instance;
		}
	};

	/**
	 * localTitle wins whenever it is non-empty; otherwise title is returned as it is, even when it
	 * is empty.
	 */
	public final String getDisplayTitle() {
		if (StringUtils.isEmpty(this.localTitle)) {
    		return this.title;
    	} else {
    		return this.localTitle;
    	}
	}

	/**
	 * code is preferred. fallbackCode is passed through StringUtils.toTrackingId only when code is
	 * empty.
	 */
	public final String getDisplayCode() {
		if (StringUtils.isEmpty(this.code)) {
    		return StringUtils.toTrackingId(this.fallbackCode);
    	} else {
    		return this.code;
    	}
	}

	/**
	 * All strings start as "", so a default session holds no null text; the dates stay null. The
	 * int overload skips this and leaves every field null or zero.
	 */
	public Session() {
    	this.key = "";
    	this.code = "";
    	this.title = "";
    	this.localTitle = "";
    	this.room = "";
    	this.track = "";
    	this.speaker = "";
    	this.company = "";
    	this.bio = "";
    	this.notes = "";
    	this.link = "";
    	this.fallbackCode = "";
    	this.level = "";
    	this.language = "";
    	this.startTime = "";
    	this.startDate = null;
    	this.endDate = null;
    	this.sortIndex = 0;
    	this.capacity = 0;
    }

	// leaves the fields unset
	public Session(final int ignored) {
	}

}
