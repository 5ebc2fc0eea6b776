package app.model;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class XmlTextHandler extends DefaultHandler {

    /**
     * Null until the first startElement, so every getText and parse method needs at least one
     * element to have started.
     */
    public StringBuffer buffer = null;
    /**
     * Set by startElement and never cleared in this class, so text after an end tag is appended to
     * the element started last.
     */
    public Boolean reading = false;
    /** The tag. */
    public String tag;

    /**
     * @return Character data of the current tag
     */
    public String getText() {
        return buffer.toString();
    }

    /**
     * @return The current tag contents as an integer (or the default value if
     *         the field cannot be parsed).
     */
    public int parseInt() {
        // Integer.parseInt does not trim, so " 12" or "12.0" yields 0, the same as an empty tag.
        int out = 0;
        try {
            out = Integer.parseInt(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * @return The current tag contents as an double (or the default value if
     *         the field cannot be parsed).
     */
    public double parseDouble() {
        // Double.parseDouble trims surrounding whitespace, so " 1.5 " gives 1.5. Failure gives
        // 0.0.
        double out = 0;
        try {
            out = Double.parseDouble(buffer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * @return The current tag contents as boolean
     */
    public boolean parseBoolean() {
        // Matching ignores case but not whitespace, so " yes" and an empty tag are false.
        String txt = buffer.toString();
        if (txt.equalsIgnoreCase("Yes"))
            return true;
        if (txt.equalsIgnoreCase("True"))
            return true;
        if (txt.equalsIgnoreCase("On"))
            return true;
        if (txt.equalsIgnoreCase("1"))
            return true;
        return false;
    }

    /**
     * @return The current tag contents as an int containing a time
     *         difference expressed in seconds.
     */
    public int parseDuration() {
        // Fields are weighted right to left by powers of 60: "1:02:03" gives 3 + 2*60 + 1*3600 =
        // 3723, "90" gives 90. Fields are not range-checked, so "1:75" gives 135. "x:05:10" keeps
        // 10 + 5*60 = 310, and an empty tag gives 0.
        final String[] fields = buffer.toString().split(":");
        int seconds = 0;
        int pow60 = 1;
        int i = fields.length;
        while (i-- > 0) {
            try {
                seconds += pow60 * Integer.parseInt(fields[i]);
                pow60 *= 60;
            } catch (Exception e) {
                e.printStackTrace();
                break; // Stop at the first unparsable field, keeping the seconds summed so far
            }
        }
        return seconds;
    }

    /**
     * @return The current tag contents as a {@link LatLng} instance.
     */
    public LatLng parseLatLng() {
        // Exactly two comma-separated parts are required, otherwise null. A non-numeric part
        // throws NumberFormatException to the caller, since nothing here catches it.
        final String[] fields = buffer.toString().split(",");
        if (fields.length == 2) {
            return new LatLng(
                    Double.parseDouble(fields[0]),
                    Double.parseDouble(fields[1]));
        }
        return null;
    }

    /**
     * @return The current tag contents as date and time.
     */
    public Date parseDateTime(TimeZone timeZone) {
        String dateString = buffer.toString();
        // 19 is the length of yyyy-MM-dd HH:mm:ss. Anything after it, such as fractions or a zone
        // offset, is cut off, so timeZone alone decides the instant.
        int dateLength = 19;
        if (dateString.length() > dateLength)
            dateString = dateString.substring(0, dateLength);
        // Lengths 17 to 19 use the seconds pattern, 11 to 16 the minutes pattern, 10 or less date
        // only. A "/" anywhere selects slash patterns over dashes.
        DateFormat format;
        if (dateString.length() > 16) // + seconds
            format = dateString.contains("/")
                    ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        else if (dateString.length() > 10) // + time
            format = dateString.contains("/")
                    ? new SimpleDateFormat("yyyy/MM/dd HH:mm")
                    : new SimpleDateFormat("yyyy-MM-dd HH:mm");
        else // only date
            format = dateString.contains("/")
                    ? new SimpleDateFormat("yyyy/MM/dd")
                    : new SimpleDateFormat("yyyy-MM-dd");
        try {
            format.setTimeZone(timeZone);
            // SimpleDateFormat is lenient by default, so an out-of-range month rolls into the next
            // year instead of failing. Only unparsable text returns null.
            return format.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * @return The current tag contents as a date written day first, or as
     *         {@link #parseDateTime(TimeZone)} when the year comes first.
     */
    public Date parseDate(TimeZone timeZone) {
        int mpos = buffer.indexOf("/");
        int dpos = buffer.indexOf("-");
        // A separator at index 4 means a four-digit year comes first. Only the first "/" and the
        // first "-" are checked.
        if (mpos == 4 || dpos == 4)
            return parseDateTime(timeZone);
        String dateString = buffer.toString();
        int dateLength = 19;
        if (dateString.length() > dateLength)
            dateString = dateString.substring(0, dateLength);
        DateFormat format;
        if (dateString.length() > 16) // + seconds
            format = dateString.contains("/")
                    ? new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                    : new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        else if (dateString.length() > 10) // + time
            format = dateString.contains("/")
                    ? new SimpleDateFormat("dd/MM/yyyy HH:mm")
                    : new SimpleDateFormat("dd-MM-yyyy HH:mm");
        else // only date
            format = dateString.contains("/")
                    ? new SimpleDateFormat("dd/MM/yyyy")
                    : new SimpleDateFormat("dd-MM-yyyy");
        try {
            format.setTimeZone(timeZone);
            return format.parse(dateString);
        } catch (ParseException e) {
            return null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (reading) {
            appendText(buffer, ch, start, length);
        }
    }

    /**
     * Appends the characters and turns each literal backslash followed by n into a line break. SAX
     * may deliver one text node in several calls, all appending to the same buffer, so the search
     * starts one character before the new text.
     */
    static void appendText(StringBuffer buffer, char[] ch, int start, int length) {
        final int from = Math.max(0, buffer.length() - 1);
        buffer.append(ch, start, length);
        int i = buffer.indexOf("\\n", from);
        while (i >= 0) {
            buffer.replace(i, i + 2, "\n");
            i = buffer.indexOf("\\n", i + 1);
        }
    }

    @Override
    public void startElement(String uri, String localName, String name,
                             Attributes attributes) {
        reading = true;
        buffer = new StringBuffer();
    }

}
