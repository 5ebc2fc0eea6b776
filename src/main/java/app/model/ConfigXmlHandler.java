/*
 * Builds an AppConfig from a configuration XML stream as a SAX-style handler, with each Event
 * element inside it collected as a Waypoint. startElement creates a fresh AppConfig when a Config
 * tag opens and a fresh Waypoint when an Event tag opens. endElement takes the text gathered in
 * the inherited buffer and copies it into a field picked by the closing tag's local name, matched
 * without regard to case. While an Event is open, the text goes to the Waypoint, and closing the
 * Event appends it to the config's items. Results live in two static fields, so every instance of
 * the handler shares them.
 */
package app.model;

import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.xml.sax.Attributes;

public final class ConfigXmlHandler extends XmlTextHandler {
    /**
     * Replaced by a new AppConfig each time a Config tag opens, and left holding the last parsed
     * config once parsing ends; it must be set before any Event closes.
     */
    public static AppConfig currentConfig;
    /**
     * Non-null only between an Event start tag and its end tag; endElement uses this to decide
     * whether text belongs to the waypoint or to the config.
     */
    public static Waypoint currentEvent;

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Clears the inherited reading flag on every end tag, whether or not the tag name matches
        // anything below.
        this.reading = Boolean.FALSE;
        // While an event is open, every end tag is read as an event field, so a Date inside an
        // Event sets the waypoint's time, not the config's lastUpdated. Names matched by neither
        // chain are ignored.
        if(currentEvent!=null) {
            if (localName.equalsIgnoreCase("EventId"))
                currentEvent.type = this.parseInt();
            else if (localName.equalsIgnoreCase("Title"))
                currentEvent.name = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Thumb"))
                currentEvent.description = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Location"))
                currentEvent.address = this.buffer.toString();
            else if (localName.equalsIgnoreCase("GPS")) {
                // Expects "latitude,longitude"; "55.5,12.5" becomes LatLng(55.5, 12.5), parts
                // after the second are ignored, and Double.parseDouble trims spaces, so "55.5,
                // 12.5" also works.
                String value = this.buffer.toString();
                try {
                    String[] parts = value.split(",");
                    // With fewer than two parts, such as a value with no comma, location keeps
                    // whatever value it already had.
                    if (parts.length >= 2)
                        currentEvent.location = new LatLng(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]));
                } catch (NumberFormatException e) {
                    // malformed coordinates are ignored
                }
            }
            else if (localName.equalsIgnoreCase("Date")) {
                String value = this.buffer.toString();
                // Event dates use an ISO-style pattern with a literal T between date and time,
                // unlike the space-separated pattern used for config-level dates.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                try {
                    // If parsing fails, time is left as it was instead of being cleared.
                    currentEvent.time = format.parse(value);
                } catch (ParseException e) {
                    // malformed dates are ignored
                }
            }
            else if (localName.equalsIgnoreCase("Event")) {
                // Needs currentConfig set by an earlier Config start tag; otherwise this line
                // throws a NullPointerException.
                currentConfig.items.add(currentEvent);
                // Clearing the event sends later end tags back to the config branch.
                currentEvent = null;
            }
        }
        else if(currentConfig!=null) {
            // Outside an event, each tag name fills one config field, mostly by copying the
            // buffered text as-is (for example Route1 goes to map1RouteUrl and Image3 to
            // map3ImageUrl). Only Version, Date and the two integer tags are parsed.
            if (localName.equalsIgnoreCase("Version")) {
                String value = this.buffer.toString();
                // The raw text is stored, not the parsed Date. DateFormat.parse(String) does not
                // need to consume the whole string, so text that only begins with a matching
                // timestamp is also accepted.
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    // the version is only taken when it is a valid timestamp
                    if (format.parse(value) != null)
                        currentConfig.version = value;
                } catch (ParseException e) {
                    // malformed versions are ignored
                }
            }
            else if (localName.equalsIgnoreCase("AndroidVersion"))
                currentConfig.sortOrder = this.parseInt();
            else if (localName.equalsIgnoreCase("MainEvent"))
                currentConfig.selectedId = this.parseInt();
            else if (localName.equalsIgnoreCase("Date")) {
                // Config-level Date uses the space-separated pattern; a parse failure leaves
                // lastUpdated unchanged.
                String value = this.buffer.toString();
                DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    currentConfig.lastUpdated = format.parse(value);
                } catch (ParseException e) {
                    // malformed dates are ignored
                }
            }
            else if (localName.equalsIgnoreCase("Images"))
                currentConfig.title = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Main"))
                currentConfig.mainDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Home"))
                currentConfig.homeDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Menu"))
                currentConfig.menuDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("RightMenu"))
                currentConfig.rightMenuDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Program"))
                currentConfig.programDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Training"))
                currentConfig.trainingDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("News"))
                currentConfig.newsDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Info"))
                currentConfig.infoDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Post"))
                currentConfig.postDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Results"))
                currentConfig.eventDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Social"))
                currentConfig.socialDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Share"))
                currentConfig.shareDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Video"))
                currentConfig.videoDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Map"))
                currentConfig.mapDataUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Route"))
                currentConfig.routeCsvUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Route1"))
                currentConfig.map1RouteUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Route2"))
                currentConfig.map2RouteUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Route3"))
                currentConfig.map3RouteUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Route4"))
                currentConfig.map4RouteUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Route5"))
                currentConfig.map5RouteUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Annotations"))
                currentConfig.annotationsCsvUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Annotations1"))
                currentConfig.map1AnnotationsUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Annotations2"))
                currentConfig.map2AnnotationsUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Annotations3"))
                currentConfig.map3AnnotationsUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Annotations4"))
                currentConfig.map4AnnotationsUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Annotations5"))
                currentConfig.map5AnnotationsUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Image"))
                currentConfig.mapOverlayUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Image1"))
                currentConfig.map1ImageUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Image2"))
                currentConfig.map2ImageUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Image3"))
                currentConfig.map3ImageUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Image4"))
                currentConfig.map4ImageUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Image5"))
                currentConfig.map5ImageUrl = this.buffer.toString();
            else if (localName.equalsIgnoreCase("Stafet"))
                currentConfig.stafetCsvUrl = this.buffer.toString();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The base handler sees every start tag first, before any new Config or Event object is
        // created.
        super.startElement(uri, localName, qName, attributes);
        // A second Config tag replaces the current config and loses what was read into it. An
        // Event that opens before the previous one closes likewise drops the unfinished waypoint.
        if (localName.equalsIgnoreCase("Config"))
            currentConfig = new AppConfig();
        else if (localName.equalsIgnoreCase("Event"))
            currentEvent = new Waypoint();
    }
}
