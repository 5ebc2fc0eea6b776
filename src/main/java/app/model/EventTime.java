/*
 * Holds the date, time and contact details of an event's location, and parses the date and time
 * strings into a cached Date. getParsedDate joins datePart and timePart, parses them with a short
 * day/month/year format in the device time zone, and keeps the result. Parcelling carries
 * parsedDate and the location fields but not the raw date and time parts. A restored instance
 * therefore answers getParsedDate from the carried value.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

// Date, time and location details of an event
public final class EventTime implements Parcelable {

    public String datePart;
    public String timePart;
    public String location;
    public String address;
    public String postalCode;
    public String city;
    public String country;
    public String phone;
    public String email;
    public String notes;
    public Date parsedDate;

    // Public constructor
    public EventTime() {

        // parsedDate stays null until getParsedDate succeeds or a parcel supplies it.
        this.datePart = "";
        this.timePart = "";
        this.location = "";
        this.address = "";
        this.postalCode = "";
        this.city = "";
        this.country = "";
        this.phone = "";
        this.email = "";
        this.notes = "";
    }

    // Get date parsed from date and time parts, cached after first parse
    public Date getParsedDate() {

        // Parsing runs only while no date is cached. A failed parse leaves parsedDate null, so
        // later calls try again.
        if (this.parsedDate == null) {
            // The date part is expected in dd/MM/yy form and the time part in HH:mm, joined by a
            // single space.
            String dateText = StringUtils.concat(this.datePart, " ", this.timePart);
            DateFormat shortDateFormat = new SimpleDateFormat("dd/MM/yy HH:mm");
            try {
                shortDateFormat.setTimeZone(TimeZone.getDefault());
                this.parsedDate = shortDateFormat.parse(dateText);
            } catch (ParseException e) {
                // Ignore exceptions
            }
        }

        // Null when the parts cannot be parsed, for example when both are empty.
        return this.parsedDate;
    }

    ////////////////////////////////////////////////////////
    // Parcelable implementation
    ///////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // datePart and timePart are not written. The reader must follow this exact order.
        out.writeValue(this.parsedDate);
        out.writeString(this.location);
        out.writeString(this.address);
        out.writeString(this.postalCode);
        out.writeString(this.city);
        out.writeString(this.country);
        out.writeString(this.phone);
        out.writeString(this.email);
        out.writeString(this.notes);
    }

    // Use container class
    public static final Parcelable.Creator<EventTime> CREATOR = new Parcelable.Creator<EventTime>() {
        public EventTime createFromParcel(Parcel in) {

            EventTime eventTime = new EventTime();

            // A restored instance keeps empty datePart and timePart from the constructor. When the
            // carried parsedDate is null, getParsedDate will try to parse " " and return null.
            eventTime.parsedDate = (Date) in.readValue(Date.class.getClassLoader());
            eventTime.location = in.readString();
            eventTime.address = in.readString();
            eventTime.postalCode = in.readString();
            eventTime.city = in.readString();
            eventTime.country = in.readString();
            eventTime.phone = in.readString();
            eventTime.email = in.readString();
            eventTime.notes = in.readString();

            return eventTime;
        }

        public EventTime[] newArray(int arg0) {
            return new EventTime[arg0];
        }
    };
}
