/*
 * Holds one race participant's identity, affiliation, flags and two WorkoutSummary results, and
 * turns them into display strings. The label getters build on each other: getBib and getBibLabel
 * use bib only when it is non-empty and visible is set; getTeamName and getNationName fall back
 * from one field to another and then to "-"; getClubLabel and getSubtitle combine those.
 * formatTemplate and formatAnnotations scan text for bracketed keys and replace each key with a
 * participant value or a localized resource string. Parcelable support writes fields in a fixed
 * order, and CREATOR must read them back in exactly that order.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

import app.util.StringUtils;

public final class Participant implements Parcelable {
    /**
     * Numeric ids and startNumber default to 0 and are the first four ints written to a parcel.
     */
    public int raceId = 0;
    public int categoryId = 0;
    public int teamId = 0;
    public int startNumber = 0;
    
    /// The race event designation (race name)
    public String event = "";
    /// The participant’s first name
    public String firstName = "";
    ///  The participant’s last name
    public String lastName = "";
    /// The participant’s start/chip number
    public String bib = "";
    /// The participant’s club name
    public String club = "";
    /// The participant’s team name
    public String team = "";
    /// The participant’s city name
    public String city = "";
    /// The participant’s nation name
    public String nation = "";
    /// The participant’s nation code
    public String nationCode = "";
    /**
     * fieldA and fieldB default to empty and are parceled right after nationCode.
     */
    public String fieldA = "";
    public String fieldB = "";
    /// The participant’s race category name
    public String category = "";
    public String info = "";
    /// The participant’s timing point name
    public String timingPoint = "";
    /**
     * Parceled as ints right after startNumber, ahead of all the strings.
     */
    public int videoFlag = 0;
    public int mapFlag = 0;
    /// The participant’s distance title
    public String distanceTitle = "";
    /// The participant’s annotations (plain text; can contain flags in brackets, e.g. [M])
    public String annotations = "";
    public String image ="";
    /**
     * notes longer than six characters lets isPublishable skip its check on tags.
     */
    public String notes = "";
    public String extra = "";
    /**
     * Appended to by readList when a parcel is read, so a recreated instance holds only the
     * parceled tags.
     */
    public ArrayList<String> tags = new ArrayList();
    public String text = "";
    /// The racer's result details (see: WorkoutSummary).
    public WorkoutSummary result = new WorkoutSummary();
    /// The racer's second result details (see: WorkoutSummary).
    public WorkoutSummary secondResult = new WorkoutSummary();
    /// Whether the bib is shown.
    public Boolean visible = true;
    /**
     * Together with visible, these go into slots 0 to 3 of the parceled boolean array.
     */
    public Boolean favorite = false;
    public Boolean subscribed = false;
    public Boolean highlighted = false;
    /**
     * All three default to true. isActive needs W and U, isPublished returns U, and isPublishable
     * needs V and U.
     */
    public Boolean flagU = true;
    public Boolean flagV = true;
    public Boolean flagW = true;

    public Participant(){
    }

    /**
     * Used by CREATOR. Field initializers still run, so the instance starts with the same defaults
     * as the no-argument constructor before parcel values overwrite them.
     */
    public Participant(int ignored) {}

    public Boolean isActive(){
        return flagW && flagU;
    }

    public String getBib(){
        // With bib "12" and visible true this returns "12"; an empty bib or a hidden one gives
        // "-".
        return !StringUtils.isEmpty(bib) && visible ? bib : "-";
    }

    /// (String) Bib for UI (# BIB).
    public String getBibLabel() {
        return (!StringUtils.isEmpty(bib) && visible ? "#" + bib : "-");
    }

    /// (String) Participant's name (first, last).
    public String getFullName() {
        // Joins with one space only when both names exist, so "Ann" with no last name gives "Ann"
        // with no trailing space; no name at all gives "".
        if(firstName.length() > 0 && lastName.length() > 0)
            return StringUtils.concat(firstName, " ", lastName);
        else if(firstName.length() > 0)
            return firstName;
        else if(lastName.length() > 0)
            return lastName;
        else
            return "";
    }

    /// (String) Shows details line (BIB : Name).
    public String getDetailLine() {
        // With bib "12" visible and name "Ann Lee" this gives "#12: Ann Lee"; without a usable bib
        // it gives "Ann Lee", and with neither bib nor name it gives "-".
        return (!StringUtils.isEmpty(bib) && visible ? StringUtils.concat(getBibLabel(), ": ", getFullName()) : (getFullName().length() > 0 ? getFullName() : "-"));
    }

    /// (String) Team name (Team, Club).
    public String getTeamName() {
        // Team wins over club; both empty gives "-", which callers treat as "no team" by checking
        // for length greater than 1.
        return (team.length() > 0 ? team : (club.length() > 0 ? club : "-"));
    }

    /// (String) Nation name (Nation).
    public String getNationName() {
        return (nation.length() > 0 ? nation : (nationCode.length() > 0 ? nationCode : "-"));
    }

    /// (String) Nation label (Nation, Code).
    public String getNationLabel() {
        // Nation "Norway" with code "NO" gives "Norway (NO)"; if one of them is missing,
        // getNationName returns the other one, or "-".
        return (nation.length() > 0 && nationCode.length() > 0 ? nation + " (" + nationCode + ")" : getNationName());
    }

    /// (String) Club label (Team, Club, Nation).
    public String getClubLabel() {
        // The suffix is nationCode when present. Otherwise it is the nation only when that is 1 to
        // 3 characters long, so a full country name is never used here. Otherwise the suffix is
        // empty.
        String fullLabel = (nationCode.length() > 0 ? (nationCode.length() > 0 ? nationCode : "-") : (nation.length() > 0 && nation.length() < 4 ? getNationName() : ""));
        // Team "IK Run" with code "SE" gives "IK Run (SE)". When neither team nor club exists
        // (getTeamName is "-"), or the name is a single character, the nation label is used
        // instead.
        return (getTeamName().length() > 1 ? getTeamName() + (fullLabel.length() > 0 ? " (" + fullLabel + ")" : "") : getNationLabel());
    }

    public String getSubtitle(){
        // With a club label longer than "-" and a visible bib "12" this gives "#12 | IK Run (SE)".
        // With only a club label it gives that label, and otherwise the bib label, which may be
        // "-".
        return getClubLabel().length() > 1 ? (!StringUtils.isEmpty(bib) && visible ? StringUtils.concat(getBibLabel(), " | ", getClubLabel()) : getClubLabel()) : getBibLabel();
    }

    /// Replaces [KEY] placeholders with participant values; unknown keys are kept in upper case.
    public final String formatTemplate(String template) {
        // An empty template returns "" at once; otherwise the result is rebuilt piece by piece in
        // buffer.
        String value = "";
        String buffer = "";
        if (template.length() > 0) {
            int pos = 0;
            // indexOf with fromIndex -1 searches from 0, so a template with no '[' gives startPos
            // -1 and the loop never runs.
            int startPos = template.indexOf('[', pos);
            int endPos = template.indexOf(']', startPos);
            // An unmatched '[' (no later ']') makes endPos -1 and ends the loop, so the rest of
            // the template, brackets included, is copied as plain text.
            while (startPos >= 0 && startPos < endPos) {
                if (startPos > pos) {
                    buffer = StringUtils.builderOf(buffer).append(template.substring(pos, startPos)).toString();
                }
                // The key is upper-cased before lookup, so "[bib] - [Name]" with bib "12" and name
                // "Ann Lee" gives "12 - Ann Lee"; an unknown "[foo]" becomes "FOO" without its
                // brackets.
                buffer = StringUtils.builderOf(buffer).append(getTemplateValue(template.substring(startPos + 1, endPos).toUpperCase())).toString();
                pos = endPos + 1;
                startPos = template.indexOf('[', pos);
                endPos = template.indexOf(']', startPos);
            }
            // Copies any text after the last replaced key; a template ending in ']' adds nothing
            // here.
            if (pos < template.length()) {
                buffer = StringUtils.builderOf(buffer).append(template.substring(pos, template.length())).toString();
            }
            value = buffer;
        }
        return value;
    }

    /**
     * Looks up one upper-cased key by exact match and returns the matching field or result-derived
     * text; any key not listed is returned unchanged.
     */
    private String getTemplateValue(String value) {
        if (value.equals("RANK")) {
            // A positive altitudeGain is shown as the rank; otherwise the text from
            // getStepCountText is used, the same as for RANKALL.
            return (this.result.altitudeGain > 0 ? Integer.toString(this.result.altitudeGain) : this.result.getStepCountText());
        } else if (value.equals("NAME")) {
            return getFullName();
        } else if (value.equals("FIRSTNAME")) {
            return this.firstName;
        } else if (value.equals("LASTNAME")) {
            return this.lastName;
        } else if (value.equals("BIB")) {
            return getBib();
        } else if (value.equals("CLUB")) {
            return (this.club.length() > 0 ? this.club : "-");
        } else if (value.equals("TEAM")) {
            return getTeamName();
        } else if (value.equals("NATION")) {
            return getNationName();
        } else if (value.equals("NATIONCODE")) {
            return (this.nationCode.length() > 0 ? this.nationCode : "-");
        } else if (value.equals("CITY")) {
            return this.city;
        } else if (value.equals("TIME")) {
            return WorkoutSummary.formatHms(this.result.getElapsedTime());
        } else if (value.equals("PACE")) {
            return WorkoutSummary.formatPace(this.result.getCurrentSpeed()) + "";
        } else if (value.equals("OFFSET")) {
            // The sign is written by hand and formatSeconds gets the absolute value: maxSpeed -75
            // gives "-" followed by formatSeconds(75), and 0 gives "+" followed by
            // formatSeconds(0).
            return (this.result.maxSpeed >= 0 ? "+" + WorkoutSummary.formatSeconds(this.result.maxSpeed) : "-" + WorkoutSummary.formatSeconds(-this.result.maxSpeed));
        } else if (value.equals("TIMINGPOINT")) {
            return this.timingPoint;
        } else if (value.equals("DISTANCE")) {
            return this.result.getDistanceString(false);
        } else if (value.equals("LAPS")) {
            return String.valueOf(this.result.heartRateMin);
        } else if (value.equals("LAPSKM")) {
            // Divides by 1000 as a float, so heartRateMax 21097 gives "21.097".
            return String.valueOf((float)this.result.heartRateMax / 1000f);
        } else if (value.equals("RANKALL")) {
            return this.result.getStepCountText();
        } else if (value.equals("TIMERANKDISTANCE")) {
            return this.result.getStepCountText();
        } else if (value.equals("RANKSEX")) {
            return this.result.getDescentText();
        } else if (value.equals("TIMERANKDISTANCESEX")) {
            return this.result.getDescentText();
        } else if (value.equals("RANKCAT")) {
            return this.result.getAscentText();
        } else if (value.equals("TIMERANKDISTANCECATEGORY")) {
            return this.result.getAscentText();
        } else if (value.equals("RANKSTRG")) {
            // The score is pauseCount when positive, otherwise the last lap's heightPx when laps
            // exist, otherwise 0. It is shown only when positive and getState() returns 3; for
            // example pauseCount 0, last lap heightPx 4 and state 3 give "4", and anything else
            // gives "-".
            int trgScore = (this.result.pauseCount > 0 ? this.result.pauseCount : (this.result.laps.size() > 0 ? this.result.getLastLap().heightPx : 0));
            return (trgScore > 0 && this.result.getState() == 3 ? Integer.toString(this.result.pauseCount > 0 ? this.result.pauseCount : (this.result.laps.size() > 0 ? this.result.getLastLap().heightPx : 0)) : "-");
        } else if (value.equals("TIMERANKDISTANCESSTARTGROUP")) {
            int trgScore2 = (this.result.pauseCount > 0 ? this.result.pauseCount : (this.result.laps.size() > 0 ? this.result.getLastLap().heightPx : 0));
            return (trgScore2 > 0 && this.result.getState() == 3 ? Integer.toString(this.result.pauseCount > 0 ? this.result.pauseCount : (this.result.laps.size() > 0 ? this.result.getLastLap().heightPx : 0)) : "-");
        } else if (value.equals("DISTANCETITLE")) {
            return this.distanceTitle;
        } else if (value.equals("CATEGORYTITLE")) {
            return (!this.annotations.isEmpty() ? this.annotations : "-");
        } else if (value.equals("CATEGORY")) {
            return this.category;
        } else if (value.equals("EVENT")) {
            return this.event;
        } else if (value.equals("DATE")) {
            // Any exception thrown while formatting startDate yields an empty string, so a
            // template never fails on this key.
            try {
                return new SimpleDateFormat("d. MMM").format(this.result.startDate);
            } catch (Exception e) {
                return "";
            }
        } else if (value.equals("DATEYEAR")) {
            try {
                return new SimpleDateFormat("d. MMM yyyy").format(this.result.startDate);
            } catch (Exception e) {
                return "";
            }
        }
        // Unknown keys come back upper-cased without their brackets, since formatTemplate has
        // already removed them.
        return value;
    }

    /**
     * Uses the same bracket scan as formatTemplate, applied to annotations with flag lookups in
     * place of template values.
     */
    public final String formatAnnotations() {
        String value = "";
        // Empty annotations become "-", so val is never empty and that guard below always passes;
        // the result is then "-". "10K [M]" becomes "10K " followed by the male annotation string.
        String val = (!this.annotations.isEmpty() ? this.annotations : "-");
        String buffer = "";
        if (val.length() > 0) {
            int pos = 0;
            int startPos = val.indexOf('[', pos);
            int endPos = val.indexOf(']', startPos);
            while (startPos >= 0 && startPos < endPos) {
                if (startPos > pos) {
                    buffer = StringUtils.builderOf(buffer).append(val.substring(pos, startPos)).toString();
                }
                buffer = StringUtils.builderOf(buffer).append(getAnnotationFlagValue(val.substring(startPos + 1, endPos).toUpperCase())).toString();
                pos = endPos + 1;
                startPos = val.indexOf('[', pos);
                endPos = val.indexOf(']', startPos);
            }
            if (pos < val.length()) {
                buffer = StringUtils.builderOf(buffer).append(val.substring(pos, val.length())).toString();
            }
            value = buffer;
        }
        return value;
    }

    /**
     * Single-letter flags M, W, B, G, X and Y map to strings returned by App.getStringResource;
     * any other bracketed text is returned upper-cased without brackets.
     */
    private String getAnnotationFlagValue(String value) {
        if (value.equals("M")) {
            return App.getStringResource(R.string.Annotations_Male);
        } else if (value.equals("W")) {
            return App.getStringResource(R.string.Annotations_Female);
        } else if (value.equals("B")) {
            return App.getStringResource(R.string.Annotations_Boy);
        } else if (value.equals("G")) {
            return App.getStringResource(R.string.Annotations_Girl);
        } else if (value.equals("X")) {
            return App.getStringResource(R.string.Annotations_Undisclosed);
        }else if (value.equals("Y")) {
            return App.getStringResource(R.string.Map_Search_Announcer);
        }else{
            return value;
        }
    }

    /** Whether the participant allows public results (AllowPublic). */
    public boolean isPublished(){
        return flagU;
    }

    public boolean isPublishable(){
        // When notes are over six characters, only flagV and flagU count. Otherwise at least one
        // tag is also needed, so notes "abc" with no tags gives false whatever the flags are.
        return this.notes != null && this.notes.length() > 6 ? this.flagV && this.flagU : this.tags != null && this.tags.size() > 0 && (this.flagV && this.flagU);
    }

    @Override
    public int describeContents() {
        // No special objects such as file descriptors are written, so the content bitmask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only what is written here survives parceling; extra and text keep their
        // field defaults in the recreated instance.
        dest.writeInt(this.raceId);
        // The six ints, then strings from event to notes, then tags, the flag array and the two
        // results must stay in the same order as the reads in createFromParcel.
        dest.writeInt(this.categoryId);
        dest.writeInt(this.teamId);
        dest.writeInt(this.startNumber);
        dest.writeInt(this.videoFlag);
        dest.writeInt(this.mapFlag);
        dest.writeString(this.event);
        dest.writeString(this.firstName);
        dest.writeString(this.lastName);
        dest.writeString(this.bib);
        dest.writeString(this.team);
        dest.writeString(this.club);
        dest.writeString(this.city);
        dest.writeString(this.nation);
        dest.writeString(this.nationCode);
        dest.writeString(this.fieldA);
        dest.writeString(this.fieldB);
        dest.writeString(this.category);
        dest.writeString(this.info);
        dest.writeString(this.timingPoint);
        dest.writeString(this.distanceTitle);
        dest.writeString(this.annotations);
        dest.writeString(this.image);
        dest.writeString(this.notes);
        // Written as a generic list; createFromParcel reads it back with the String class loader
        // into the tags list of the new instance.
        dest.writeList(this.tags);
        // Seven flags in this order; the reader's array must also have seven entries for
        // readBooleanArray to accept it.
        dest.writeBooleanArray(
                new boolean[]{this.visible, this.favorite, this.subscribed, this.highlighted, this.flagU, this.flagV, this.flagW});
        // Written with flags 0; each WorkoutSummary parcels itself and is read back through its
        // own class loader.
        dest.writeParcelable(this.result, 0);
        dest.writeParcelable(this.secondResult, 0);
    }

    /**
     * Android recreates Participant objects from a parcel through this static field named CREATOR.
     */
    public static final Parcelable.Creator<Participant> CREATOR = new Parcelable.Creator<Participant>() {
        @Override
        public Participant createFromParcel(Parcel source) {
            // Starting from a fully defaulted instance means any field not read below keeps its
            // declared default.
            Participant participant = new Participant(0);
            participant.raceId = source.readInt();
            participant.categoryId = source.readInt();
            participant.teamId = source.readInt();
            participant.startNumber = source.readInt();
            participant.videoFlag = source.readInt();
            participant.mapFlag = source.readInt();
            participant.event = source.readString();
            participant.firstName = source.readString();
            participant.lastName = source.readString();
            participant.bib = source.readString();
            participant.team = source.readString();
            participant.club = source.readString();
            participant.city = source.readString();
            participant.nation = source.readString();
            participant.nationCode = source.readString();
            participant.fieldA = source.readString();
            participant.fieldB = source.readString();
            participant.category = source.readString();
            participant.info = source.readString();
            participant.timingPoint = source.readString();
            participant.distanceTitle = source.readString();
            participant.annotations = source.readString();
            participant.image = source.readString();
            participant.notes = source.readString();
            // tags is still the empty list from its initializer here, so readList fills it with
            // exactly the parceled entries.
            source.readList(participant.tags, String.class.getClassLoader());
            // These values are overwritten by the read; only the length of seven matters.
            boolean[] flagArr = {true, false, false, false, true, true, true};
            source.readBooleanArray(flagArr);
            participant.visible = flagArr[0];
            participant.favorite = flagArr[1];
            participant.subscribed = flagArr[2];
            participant.highlighted = flagArr[3];
            participant.flagU = flagArr[4];
            participant.flagV = flagArr[5];
            participant.flagW = flagArr[6];
            // The cast relies on writeToParcel having written a WorkoutSummary at this point in
            // the stream.
            participant.result = (WorkoutSummary) source.readParcelable(WorkoutSummary.class.getClassLoader());
            participant.secondResult = (WorkoutSummary) source.readParcelable(WorkoutSummary.class.getClassLoader());
            return participant;
        }

        @Override
        public Participant[] newArray(int size) {
            // Used by Android when it needs a typed array of Participant; every slot starts as
            // null.
            return new Participant[size];
        }
    };
}
