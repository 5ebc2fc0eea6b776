/*
 * Holds one event's listing data and turns it into display text: venue, dates, session names,
 * group labels, links, sale status and progress. Most fields are public and are filled either
 * directly or through the simple setters. The display methods combine those fields with localized
 * strings fetched through App. The sessions list of Event3 entries is the shared core: the
 * activity checks, ticket names, extras, details and location summaries all walk it, looking
 * entries up by index or by session name. The object passes between Android components as a
 * Parcelable, and writeToParcel and CREATOR must handle the fields in the same fixed order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import app.util.DateUtils;
import app.util.StringUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.SimpleTimeZone;

// An event
public final class Event2 implements Parcelable {

    // Basic data
    public int eventId;
    /**
     * A value above zero is one of three conditions getStatusCode needs before it will compare
     * today against saleStart and saleEnd.
     */
    public int saleFlag;
    public int categoryId;
    public String title;
    public String venue;
    public String venueCity;
    public String venueName;
    public String imageUrl;
    public String ticketUrl;
    public String description;
    public String summary;
    public String startTime;
    public String endTime;
    public String ageLimit;
    public String priceText;
    public String ticketInfo;
    public String artistName;
    public String defaultUrl;
    public String website;
    public String facebook;
    public String twitter;

    /**
     * getLinkUrl prefers this over defaultUrl whenever it is non-empty.
     */
    public String customUrl;

    /**
     * A value of 1 makes getStatusCode return 3 before any sale dates are checked.
     */
    public int statusCode;
    /**
     * Read by getProgressLabel: 0 gives an empty label, 100 gives the finished label, and any
     * other value is shown as a percentage.
     */
    public int progressPercent;
    public String sourceName;
    public String sourceId;
    public String sourceTag;
    public long updatedAt;
    public boolean featured;
    public boolean cancelled;
    public boolean soldOut;
    public boolean visible;
    public boolean enabled;

    // Host location coordinates
    public LatLng coordinates;

    // Date/time
    public Date date;
    /**
     * getFormattedDate compares this with date and shows a dd.MM.yyyy range when their day and
     * month differ.
     */
    public Date startDate;
    /**
     * The window used by getStatusCode; once saleStart is set and not in the future, saleEnd is
     * dereferenced too, so it must also be set.
     */
    public Date saleStart;
    public Date saleEnd;
    public SimpleTimeZone timeZone;
    /**
     * Added to each session's start and end seconds in isActiveOn before they are compared against
     * zero.
     */
    public long timeOffsetMs;

    // Configuration
    public Settings settings;

    // Participant groups
    public ArrayList ageGroups;
    /**
     * Raw lists holding String codes; getAgeGroupLabels and getGenderGroupLabels map "M", "W" and
     * "X" to labels and drop any other code.
     */
    public ArrayList genderGroups;

    // Lists
    public ArrayList<Event3> sessions;
    /**
     * Raw lists; the parcel reader loads extras with the Summary class loader and tags with the
     * String class loader.
     */
    public ArrayList extras;
    public ArrayList tags;

    // Organizer details
    public Section organizer;

    // Detailed participant data
    public Participant schedule;

    // Detailed time of event
    public EventTime eventTime;

    // Ticket plan
    public EventInfo ticketPlan;

    // Pricing information
    public Directory pricing;

    // Public constructor
    public Event2() {
        // Leaves settings, date, startDate, the sale dates and timeZone null, and sets visible and
        // enabled to true. isSaleOpen needs settings, so an instance built this way must be given
        // a Settings before that call. The parcel reader depends on this constructor creating the
        // five lists, because it reads into them in place.
        this.eventId        = 0;
        this.saleFlag       = 0;
        this.categoryId     = 0;
        this.title          = "";
        this.venue          = "";
        this.venueCity      = "";
        this.venueName      = "";
        this.imageUrl       = "";
        this.ticketUrl      = "";
        this.description    = "";
        this.summary        = "";
        this.startTime      = "";
        this.endTime        = "";
        this.ageLimit       = "";
        this.priceText      = "";
        this.ticketInfo     = "";
        this.artistName     = "";
        this.defaultUrl     = "";
        this.website        = "";
        this.facebook       = "";
        this.twitter        = "";
        this.customUrl      = "";
        this.statusCode     = 0;
        this.progressPercent= 0;
        this.sourceName     = "";
        this.sourceId       = "";
        this.sourceTag      = "";
        this.updatedAt      = 0;
        this.featured       = false;
        this.cancelled      = false;
        this.soldOut        = false;
        this.visible        = true;
        this.enabled        = true;
        this.timeOffsetMs   = 0;
        this.ageGroups      = new ArrayList();
        this.genderGroups   = new ArrayList();
        this.sessions       = new ArrayList();
        this.extras         = new ArrayList();
        this.tags           = new ArrayList();
        this.organizer      = null;
        this.schedule       = null;
        this.eventTime      = null;
        this.ticketPlan     = null;
        this.pricing        = null;
        this.settings       = null;
    }

    // Public constructor with id and date
    public Event2(int _eventId, Date _date) {
        // Every default is set first, and the last three assignments then override eventId and
        // settings. The result is the given id and date plus a fresh Settings instance.
        this.eventId        = 0;
        this.saleFlag       = 0;
        this.categoryId     = 0;
        this.title          = "";
        this.venue          = "";
        this.venueCity      = "";
        this.venueName      = "";
        this.imageUrl       = "";
        this.ticketUrl      = "";
        this.description    = "";
        this.summary        = "";
        this.startTime      = "";
        this.endTime        = "";
        this.ageLimit       = "";
        this.priceText      = "";
        this.ticketInfo     = "";
        this.artistName     = "";
        this.defaultUrl     = "";
        this.website        = "";
        this.facebook       = "";
        this.twitter        = "";
        this.customUrl      = "";
        this.statusCode     = 0;
        this.progressPercent= 0;
        this.sourceName     = "";
        this.sourceId       = "";
        this.sourceTag      = "";
        this.updatedAt      = 0;
        this.featured       = false;
        this.cancelled      = false;
        this.soldOut        = false;
        this.visible        = true;
        this.enabled        = true;
        this.timeOffsetMs   = 0;
        this.ageGroups      = new ArrayList();
        this.genderGroups   = new ArrayList();
        this.sessions       = new ArrayList();
        this.extras         = new ArrayList();
        this.tags           = new ArrayList();
        this.organizer      = null;
        this.schedule       = null;
        this.eventTime      = null;
        this.ticketPlan     = null;
        this.pricing        = null;
        this.settings       = null;
        this.eventId        = _eventId;
        this.date           = _date;
        this.settings       = new Settings();
    }

    // Public constructor with settings
    public Event2(Settings _settings) {
        // Same defaults as the no-arg constructor, except that the given settings are kept, so
        // isSaleOpen can be called on the result.
        this.eventId        = 0;
        this.saleFlag       = 0;
        this.categoryId     = 0;
        this.title          = "";
        this.venue          = "";
        this.venueCity      = "";
        this.venueName      = "";
        this.imageUrl       = "";
        this.ticketUrl      = "";
        this.description    = "";
        this.summary        = "";
        this.startTime      = "";
        this.endTime        = "";
        this.ageLimit       = "";
        this.priceText      = "";
        this.ticketInfo     = "";
        this.artistName     = "";
        this.defaultUrl     = "";
        this.website        = "";
        this.facebook       = "";
        this.twitter        = "";
        this.customUrl      = "";
        this.statusCode     = 0;
        this.progressPercent= 0;
        this.sourceName     = "";
        this.sourceId       = "";
        this.sourceTag      = "";
        this.updatedAt      = 0;
        this.featured       = false;
        this.cancelled      = false;
        this.soldOut        = false;
        this.visible        = true;
        this.enabled        = true;
        this.timeOffsetMs   = 0;
        this.ageGroups      = new ArrayList();
        this.genderGroups   = new ArrayList();
        this.sessions       = new ArrayList();
        this.extras         = new ArrayList();
        this.tags           = new ArrayList();
        this.organizer      = null;
        this.schedule       = null;
        this.eventTime      = null;
        this.ticketPlan     = null;
        this.pricing        = null;
        this.settings       = _settings;
    }

    // Check if the given session, or any session when none is given, is active
    public boolean isActiveOn(String sessionId) {

        // Check if session id is given
        if (sessionId.length() > 0) {
            // Sessions are matched on their name field. findSession returns null for an unknown
            // id, so callers must pass an id that exists.
            Event3 session = findSession(sessionId);

            // Check if session is active
            long startSecs = DateUtils.dateToUnixSeconds(session.startDate) + timeOffsetMs;
            long endSecs = DateUtils.dateToUnixSeconds(session.endDate) + timeOffsetMs;
            return (startSecs <= 0) && (endSecs >= 0);
        }
        else
        // Loop through sessions
        for (Event3 session : (ArrayList<Event3>) sessions) {

            // Check if session is active
            long startSecs = DateUtils.dateToUnixSeconds(session.startDate) + timeOffsetMs;
            long endSecs = DateUtils.dateToUnixSeconds(session.endDate) + timeOffsetMs;

            if ((startSecs <= 0) && (endSecs >= 0))
                return true;
        }

        return false;
    }

    // Get venue name with venue city
    public String getVenueDisplay() {
        // Joins name and city as "Name (City)" when both are present. Otherwise it returns
        // whichever one is non-empty, and an empty string when both are empty.
        if ((venueName.length() > 0) && (venueCity.length() > 0)) {
            return venueName + " (" + venueCity + ")";
        }
        else
        if (venueName.length() > 0) {
            return venueName;
        }
        else {
            return venueCity;
        }
    }

    // Check if any lap of any session has timing points
    public boolean hasTicketHolders() {
        // Stops at the first lap whose timing has at least one point. Laps with null timing are
        // skipped rather than dereferenced.
        for (Event3 ev3 : (ArrayList<Event3>) sessions) {
            for (Lap lap : (ArrayList<Lap>) ev3.laps) {
                if (lap.timing != null) {
                    if (lap.timing.points.size() > 0)
                        return true;
                }
            }
        }
        return false;
    }

    // Get auto stop setting while the event is active, else auto start setting
    public boolean isSaleOpen() {
        // The empty id checks all sessions. settings must be non-null here, otherwise the field
        // access throws.
        if (isActiveOn("")) {
            // Event is active, so return autoStop setting
            return settings.autoStop;
        }
        else {
            // Event is not active, so return auto start setting
            return settings.autoStart;
        }
    }

    // Set hosting location coordinates
    public void setCoordinates(String lat_lon) {

        // Split lat/lon values
        String[] tokenized = lat_lon.split(",");

        // Only input of the form "lat,lon" with exactly one comma is used; any other token count
        // leaves coordinates unchanged. For example, "55.6,12.5" becomes LatLng(55.6, 12.5).
        if (tokenized.length == 2) {

            // Double.parseDouble ignores leading and trailing whitespace, so "55.6, 12.5" also
            // parses. A token that is not a number is printed and coordinates keep their previous
            // value.
            try {
                // Get lat and lon values
                double lat = Double.parseDouble(tokenized[0]);
                double lon = Double.parseDouble(tokenized[1]);

                // Set coordinates
                coordinates = new LatLng(lat, lon);
            } catch (NumberFormatException exception) {
                System.out.println(exception);
            }
        }
    }

    // Set URL for event image
    public void setImageUrl(String _imageUrl) {

        imageUrl = _imageUrl;
    }

    // Get date, or the current date when none is set
    public Date getDate() {
        // Callers always get a non-null Date. When no date is set, this is the moment of the call,
        // and it changes from one call to the next.
        return (this.date != null) ? this.date : new Date();
    }

    // Set date
    public void setDate(Date _date) {
        this.date = _date;
    }

    // Set start time
    public void setStartTime(String _startTime) {
        this.startTime = _startTime;
    }

    // Set end time
    public void setEndTime(String _endTime) {
        this.endTime = _endTime;
    }

    // Set sold out flag
    public void setSoldOut(boolean _soldOut) {
        this.soldOut = _soldOut;
    }

    // Set start date
    public void setStartDate(Date _startDate) {
        this.startDate = _startDate;
    }

    // Get formatted date
    public String getFormattedDate() {

        String str = "";
        if (this.date != null) {
            // The range form is used only when startDate is set and its day-month text differs
            // from date's. Two dates with the same day and month in different years take the
            // single-date branch.
            if ((this.startDate != null)&&(!(new SimpleDateFormat("d. MMMM", App.getLocale()).format(this.startDate)).equals(new SimpleDateFormat("d. MMMM", App.getLocale()).format(this.date)))) {
                DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", App.getLocale());
                // date is shown first and startDate second, joined by " - ".
                str = dateFormat.format(this.date);
                String strEnd = dateFormat.format(this.startDate);
                if (!strEnd.equals(str))
                    str = StringUtils.concat(str, " - ", strEnd);
            } else {
                // The literal 'at' is quoted so that SimpleDateFormat keeps it as text. The next
                // line then swaps it for the localized word from resources.
                DateFormat dateFormat = new SimpleDateFormat("d. MMMM yyyy 'at' HH.mm", App.getLocale());
                str = dateFormat.format(this.date);
                str = str.replace("at", App.getStringResource(R.string.word_at));
            }
        }
        // Empty string when date is null.
        return str;
    }

    // Find session with the given ID
    public Event3 findSession(String sessionId) {

        // Loop through sessions
        for (Event3 session : (ArrayList<Event3>) sessions) {

            // Check if session is matching entry id
            if (session.name.equals(sessionId)) {

                return session;
            }
        }

        return null;
    }

    // Get a header label followed by the stage labels of the session at the given index
    public ArrayList getSessionTicketNames(int index) {

        // The header is always first, so the list is never empty. An index at or past the end
        // yields only the header, while a negative index passes the check and makes get throw.
        ArrayList res = new ArrayList();
        res.add(App.getStringResource(R.string.tickets_header));
        if (index < this.sessions.size()) {
            Event3 session = (Event3)this.sessions.get(index);
            for (Stage stage : (ArrayList<Stage>) session.stages)
                res.add(stage.label);
        }
        return res;
    }

    // Get display names of sessions
    public ArrayList<String> getSessionNames() {

        // Create new list
        ArrayList res = new ArrayList();

        // Loop through sessions
        for (Event3 session : (ArrayList<Event3>) sessions) {

            // Add display name to list
            res.add(session.location);
        }

        // Check if no sessions are given
        if (res.size() == 0) {

            // Add default name to list
            res.add("-");
        }

        return res;
    }

    // Get gender group labels followed by the runner details of the session at the given index
    public ArrayList getSessionExtras(int index) {

        // Starts from the non-general gender labels, so the header and group labels come before
        // the session's entries.
        ArrayList result = this.getGenderGroupLabels(false);
        if (index < this.sessions.size()) {
            Event3 session = (Event3)this.sessions.get(index);
            for (Alert e : (ArrayList<Alert>) session.runners) {
                // Tags are expanded first. The three replace calls then swap fixed words in the
                // resulting text for localized resource labels.
                String str = Event2.expandTags(e.detail);
                str = str.replace("M\ufffdnd", App.getStringResource(R.string.label_men));
                str = str.replace("Kvinder", App.getStringResource(R.string.label_women));
                str = str.replace("\ufffdr", App.getStringResource(R.string.label_years));
                result.add(str);
            }
        }
        return result;

    }

    // Get age group labels followed by the entry details of the session at the given index
    public ArrayList getSessionDetails(int index) {

        // Mirrors getSessionExtras, but starts from the age group labels and reads the session's
        // entries list instead of its runners.
        ArrayList result = this.getAgeGroupLabels(false);
        if (index < this.sessions.size()) {
            Event3 session = (Event3)this.sessions.get(index);
            for (Alert e : (ArrayList<Alert>) session.entries) {
                String str = Event2.expandTags(e.detail);
                str = str.replace("M\ufffdnd", App.getStringResource(R.string.label_men));
                str = str.replace("Kvinder", App.getStringResource(R.string.label_women));
                str = str.replace("\ufffdr", App.getStringResource(R.string.label_years));
                result.add(str);
            }
        }
        return result;

    }


    // Get distinct session locations as a comma separated string
    public String getDistinctSessionNames() {

        // Create new list
        ArrayList res = new ArrayList();

        // Loop through sessions
        label1:for (Event3 session : (ArrayList<Event3>) this.sessions) {

            // Null or empty locations are skipped. A location equal to an earlier one when case is
            // ignored is skipped as well, so the first spelling seen is the one kept.
            String name = session.location;
            if (!StringUtils.isNullOrEmpty(name)) {

                for (String item: (ArrayList<String>) res) {

                    if (name.equalsIgnoreCase(item)) {

                        continue label1;
                    }
                }

                // Add display name to list
                res.add(name);
            }
        }

        // For example, locations "Hall A", "hall a" and "Hall B" give "Hall A, Hall B". When no
        // usable location exists, the result is "-".
        String strLocations = "-";
        if (res.size() > 0) {

            strLocations = "";
            for (String item: (ArrayList<String>) res) {
                // Collected items are never empty, so only the first item is assigned directly and
                // each later one is appended after ", ".
                if (StringUtils.isNullOrEmpty(strLocations))
                    strLocations = item;
                else
                    strLocations = StringUtils.concat(strLocations, ", ", item);
            }
        }

        return strLocations;
    }

    // Get time zone, or the default one when none is set
    public SimpleTimeZone getTimeZone() {
        // Falls back to DateUtils.getDefaultDstZone until setTimeZone has been called or a zone
        // has been restored from a parcel.
        return this.timeZone != null ? this.timeZone : DateUtils.getDefaultDstZone();
    }

    // Function to create file name for My Favorites list
    public String getFavoritesFileName() {
        // For example, eventId 42 gives "favorites42.txt", so each event id gets its own file
        // name.
        return String.format("favorites%d.txt", this.eventId);
    }

    // Get age group labels
    public ArrayList getAgeGroupLabels(boolean general) {

        // Create new array
        ArrayList result = new ArrayList();

        // Add header label
        if (general) {
            // general selects the "all" header variant; the group labels that follow are the same
            // in both cases.
            result.add(App.getStringResource(R.string.age_header_all));
        } else {
            result.add(App.getStringResource(R.string.age_header));
        }

        // Loop through age groups
        if (this.ageGroups != null) {
            // A null entry in the list would throw on equals. Codes are matched case-sensitively.
            for (String e : (ArrayList<String>)this.ageGroups) {
                if (e.equals("M")) {
                    result.add(App.getStringResource(R.string.label_men));
                } else if (e.equals("W")) {
                    result.add(App.getStringResource(R.string.label_women));
                } else if (e.equals("X")) {
                    result.add(App.getStringResource(R.string.label_mixed));
                }
            }
        }

        return result;
    }


    // Get gender group labels
    public ArrayList getGenderGroupLabels(boolean general) {

        // Create new array
        ArrayList result = new ArrayList();

        // Add header label
        if (general) {
            // Same structure as getAgeGroupLabels, but it reads genderGroups and uses the gender
            // header strings.
            result.add(App.getStringResource(R.string.gender_header_all));
        } else {
            result.add(App.getStringResource(R.string.gender_header));
        }

        // Loop through gender groups
        if (this.genderGroups != null) {
            for (String e : (ArrayList<String>)this.genderGroups) {
                if (e.equals("M")) {
                    result.add(App.getStringResource(R.string.label_men));
                } else if (e.equals("W")) {
                    result.add(App.getStringResource(R.string.label_women));
                } else if (e.equals("X")) {
                    result.add(App.getStringResource(R.string.label_mixed));
                }
            }
        }

        return result;
    }

    // Replace [tag] markers with their display labels
    public static String expandTags(String source) {

        // A null source throws on length(). An empty source returns "".
        String result = "";
        if (source.length() > 0) {
            int sourcePos = 0;
            // indexOf with a negative start searches from 0. So when no '[' exists, tagStart is -1
            // and the loop does not run.
            int tagStart = source.indexOf('[', 0);
            int tagEnd = source.indexOf(']', tagStart);
            // Each pass copies the text before the tag, then the tag's label, and resumes after
            // the ']'. For example, "10 km [m]" becomes "10 km " followed by the men label.
            while ((tagStart >= 0) && (tagStart < tagEnd)) {
                if (tagStart > sourcePos)
                    result = StringUtils.builderOf(result).append(source.substring(sourcePos, tagStart)).toString();
                StringBuilder builder = StringUtils.builderOf(result);
                // The tag is uppercased, so "[m]" and "[M]" expand the same way. An unknown tag
                // such as "[Z]" is output as "Z", without its brackets.
                String strTag = source.substring(tagStart + 1, tagEnd).toUpperCase();
                if (strTag.equals("M")) {
                    strTag = App.getStringResource(R.string.label_men);
                } else if (strTag.equals("W")) {
                    strTag = App.getStringResource(R.string.label_women);
                } else if (strTag.equals("B")) {
                    strTag = App.getStringResource(R.string.label_boys);
                } else if (strTag.equals("G")) {
                    strTag = App.getStringResource(R.string.label_girls);
                } else if (strTag.equals("X")) {
                    strTag = App.getStringResource(R.string.label_mixed);
                } else if (strTag.equals("Y")) {
                    strTag = App.getStringResource(R.string.label_years);
                }
                result = builder.append(strTag).toString();
                sourcePos = tagEnd + 1;
                tagStart = source.indexOf('[', sourcePos);
                // When a ']' comes before the next '[', or there is no ']', the loop stops.
                // Everything from sourcePos onward, including any later brackets, is then appended
                // unchanged.
                tagEnd = source.indexOf(']', tagStart);
            }
            if (sourcePos < source.length())
                result = StringUtils.builderOf(result).append(source.substring(sourcePos, source.length())).toString();
        }
        return result;
    }

    ////////////////////////////////////////////////////////
    // Getters/setters
    ///////////////////////////////////////////////////////

    // Get artist name
    public String getArtistName() {
        return artistName;
    }

    // Get ticket website for the event
    public String getLinkUrl() {

        // For example, a custom URL containing "a b" is returned with "a%20b". Only spaces are
        // encoded. With no custom URL, defaultUrl is returned as it is, even if empty.
        if (!StringUtils.isNullOrEmpty(this.customUrl)) {
            return this.customUrl.replace(" ", "%20");
        } else {
            return this.defaultUrl;
        }
    }


    // Set ticket info
    public void setTicketInfo(String _ticketInfo) {
        ticketInfo = _ticketInfo;
    }

    // Set visible flag
    public void setVisible(boolean _visible) {
        visible = _visible;
    }

    // Set default web url
    public void setDefaultUrl(String _defaultUrl) {
        defaultUrl = _defaultUrl;
    }

    // Set source name
    public void setSourceName(String _sourceName) {
        sourceName = _sourceName;
    }

    // Set venue city
    public void setVenueCity(String _venueCity) {
        venueCity = _venueCity;
    }

    // Set venue name
    public void setVenueName(String _venueName) {
        venueName = _venueName;
    }

    // Set venue
    public void setVenue(String _venue) {
        venue = _venue;
    }

    // Set ticket url
    public void setTicketUrl(String _ticketUrl) {
        ticketUrl = _ticketUrl;
    }

    // Set updated at
    public void setUpdatedAt(long _updatedAt) {
          updatedAt = _updatedAt;
    }

    // Set source tag
    public void setSourceTag(String _sourceTag) {
        sourceTag = _sourceTag;
    }

    // Set source id number
    public void setSourceId(String _sourceId) {
        sourceId = _sourceId;
    }

    // Set timezone offset from UTC in minutes
    public void setTimeZone(int minutesFromUTC) {

        // The name is built from the absolute offset. For example, -90 gives "GMT-01:30" and 330
        // gives "GMT+05:30".
        String strTz;
        if (minutesFromUTC < 0) {
            // Create string with negative timezone offset
            strTz = String.format("GMT-%02d:%02d", Math.abs(minutesFromUTC) / 60, Math.abs(minutesFromUTC) % 60);
        } else if (minutesFromUTC > 0) {
            // Create string with positive timezone offset
            strTz = String.format("GMT+%02d:%02d", minutesFromUTC / 60, minutesFromUTC % 60);
        } else {
            // Use particular string when no offset is given
            strTz = "GMT";
        }

        // Create time zone
        this.timeZone = new SimpleTimeZone(minutesFromUTC * 60000, strTz);

        Log.d("DEBUG", "EventTimeZone: " + this.timeZone.getDisplayName() + " // " + strTz);
    }

    // Set price text
    public void setPriceText(String _priceText) {
        priceText = _priceText;
    }

    // Add age group
    public void addAgeGroup(String ageGroup)
    {
        ageGroups.add(ageGroup);
    }

    // Set featured status
    public void setFeatured(String strFeatured) {
        // A positive integer sets the flag and zero or a negative one clears it. Non-numeric text,
        // such as "yes", leaves the previous value in place.
        try {
            this.featured = (Integer.parseInt(strFeatured) > 0);
        }
        catch (NumberFormatException ex) {
            // Ignore number format errors
        }
    }

    // Add gender group
    public void addGenderGroup(String genderGroup)
    {
        genderGroups.add(genderGroup);
    }

    // Get status flags
    public int getStatusCode() {
        // Check status code
        if (this.statusCode == 1) {
            // Precedence of the results: statusCode 1 gives 3, then the sale window gives 1 for
            // not yet started, 4 for ended or 2 for open, and anything else gives 0.
            return 3;
        }
        // Check sale flag, link and sale start
        else if ((this.saleFlag > 0) && !StringUtils.isNullOrEmpty(getLinkUrl()) && (this.saleStart != null)) {
            Date today = new Date();
            if (this.saleStart.after(today)) {
                return 1; // Sale has not started yet
            } else if (this.saleEnd.before(today)) {
                return 4; // Sale has ended already
            } else {
                return 2;
            }
        } else
            return 0; // No codes apply
    }

    // Get progress label
    public String getProgressLabel() {

        String label = "";

        if (this.progressPercent == 0) {

            label = "";
        } else if (this.progressPercent == 100) {

            label = StringUtils.concat("(", App.getStringResource(R.string.progress_label_finished), ")");
        } else {

            // For example, progressPercent 45 gives "(45% " followed by the localized done word
            // and ")". Values outside 0 to 100 are formatted the same way.
            label = String.format("(%d%% %s)", this.progressPercent, App.getStringResource(R.string.progress_label_done));
        }

        return label;
    }

    ////////////////////////////////////////////////////////
    // Parcelable implementation
    ///////////////////////////////////////////////////////

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * createFromParcel reads the fields in exactly this order, so any field added, removed or
     * reordered here must change there too. Note that ageLimit comes between description and
     * summary in both places.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.eventId);
        out.writeInt(this.saleFlag);
        out.writeInt(this.categoryId);
        out.writeString(this.title);
        out.writeString(this.venue);
        out.writeString(this.venueCity);
        out.writeString(this.venueName);
        out.writeString(this.imageUrl);
        out.writeString(this.ticketUrl);
        out.writeString(this.description);
        out.writeString(this.ageLimit);
        out.writeString(this.summary);
        out.writeString(this.startTime);
        out.writeString(this.endTime);
        out.writeString(this.priceText);
        out.writeString(this.ticketInfo);
        out.writeString(this.artistName);
        out.writeString(this.defaultUrl);
        out.writeString(this.website);
        out.writeString(this.facebook);
        out.writeString(this.twitter);
        out.writeString(this.sourceName);
        out.writeString(this.sourceId);
        out.writeString(this.sourceTag);
        out.writeString(this.customUrl);
        out.writeInt(this.statusCode);
        out.writeInt(this.progressPercent);
        out.writeLong(this.updatedAt);
        // Booleans are written as 1 or 0, and the reader treats any value above zero as true.
        out.writeInt(this.featured ? 1 : 0);
        out.writeInt(this.cancelled ? 1 : 0);
        out.writeInt(this.soldOut ? 1 : 0);
        out.writeInt(this.visible ? 1 : 0);
        out.writeInt(this.enabled ? 1 : 0);
        // writeValue records a type marker, so null dates and a null timeZone can be written and
        // are read back as null.
        out.writeValue(this.date);
        out.writeValue(this.startDate);
        out.writeValue(this.saleStart);
        out.writeValue(this.saleEnd);
        out.writeValue(this.timeZone);
        out.writeLong(this.timeOffsetMs);
        out.writeList(this.ageGroups);
        out.writeList(this.genderGroups);
        out.writeList(this.sessions);
        out.writeList(this.extras);
        out.writeList(this.tags);
        // The nested objects may be null. writeParcelable records null, and readParcelable returns
        // it.
        out.writeParcelable(this.organizer, 0);
        out.writeParcelable(this.ticketPlan, 0);
        out.writeParcelable(this.pricing, 0);
        out.writeParcelable(this.settings, 0);
        out.writeParcelable(this.schedule, 0);
        out.writeParcelable(this.eventTime, 0);
    }

    // Use container class
    public static final Parcelable.Creator<Event2> CREATOR = new Parcelable.Creator<Event2>() {
        // Starts from the no-arg constructor and overwrites each field in write order. The
        // constructor's empty lists are filled in place by readList.
        public Event2 createFromParcel(Parcel in) {

            Event2 event = new Event2();

            event.eventId = in.readInt();
            event.saleFlag = in.readInt();
            event.categoryId = in.readInt();
            event.title = in.readString();
            event.venue = in.readString();
            event.venueCity = in.readString();
            event.venueName = in.readString();
            event.imageUrl = in.readString();
            event.ticketUrl = in.readString();
            event.description = in.readString();
            event.ageLimit = in.readString();
            event.summary = in.readString();
            event.startTime = in.readString();
            event.endTime = in.readString();
            event.priceText = in.readString();
            event.ticketInfo = in.readString();
            event.artistName = in.readString();
            event.defaultUrl = in.readString();
            event.website = in.readString();
            event.facebook = in.readString();
            event.twitter = in.readString();
            event.sourceName = in.readString();
            event.sourceId = in.readString();
            event.sourceTag = in.readString();
            event.customUrl = in.readString();
            event.statusCode = in.readInt();
            event.progressPercent = in.readInt();
            event.updatedAt = in.readLong();
            event.featured = in.readInt() > 0;
            event.cancelled = in.readInt() > 0;
            event.soldOut = in.readInt() > 0;
            event.visible = in.readInt() > 0;
            event.enabled = in.readInt() > 0;
            // Each value is cast back to the type that writeValue wrote for the matching field.
            event.date = (Date) in.readValue(Date.class.getClassLoader());
            event.startDate = (Date) in.readValue(Date.class.getClassLoader());
            event.saleStart = (Date) in.readValue(Date.class.getClassLoader());
            event.saleEnd = (Date) in.readValue(Date.class.getClassLoader());
            event.timeZone = (SimpleTimeZone) in.readValue(SimpleTimeZone.class.getClassLoader());
            event.timeOffsetMs = in.readLong();
            in.readList(event.ageGroups, String.class.getClassLoader());
            in.readList(event.genderGroups, String.class.getClassLoader());
            in.readList(event.sessions, Event3.class.getClassLoader());
            in.readList(event.extras, Summary.class.getClassLoader());
            in.readList(event.tags, String.class.getClassLoader());
            event.organizer = in.readParcelable(Section.class.getClassLoader());
            event.ticketPlan = in.readParcelable(EventInfo.class.getClassLoader());
            event.pricing = in.readParcelable(Directory.class.getClassLoader());
            event.settings = in.readParcelable(Settings.class.getClassLoader());
            event.schedule = in.readParcelable(Participant.class.getClassLoader());
            event.eventTime = in.readParcelable(EventTime.class.getClassLoader());

            // Link laps back to their session
            for (Event3 e : (ArrayList<Event3>) event.sessions) {
                for (Lap lap : (ArrayList<Lap>) e.laps) {
                    lap.event = e;
                }
            }

            return event;
        }

        // Required by the Parcelable contract for creating typed arrays of this class.
        public Event2[] newArray(int arg0) {
            return new Event2[arg0];
        }
    };
}
