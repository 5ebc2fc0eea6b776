/*
 * Builds a list of events from a streamed event-list XML document, one SAX callback at a time.
 * startElement opens a new object for each EventList, Event, EventDistance or
 * EventDistanceEntryFee element. endElement fills the innermost open object from the collected
 * text, then attaches that object to its parent when its own closing tag arrives. The three
 * current* fields work like a stack, so at most one event, one distance and one fee is open at a
 * time, and fee and distance tags are read only while their object is open. Tag names are matched
 * without regard to case.
 */
package app.model;

import java.util.ArrayList;
import java.util.TimeZone;

import org.xml.sax.Attributes;

public final class EventListHandler extends XmlTextHandler {
   /**
    * Holds the accepted events. It is created only when an EventList start tag is seen, so it
    * stays null until then.
    */
   public ArrayList events;
   /**
    * The event being built. While it is null, endElement ignores every closing tag.
    */
   public Event2 currentEvent;
   public Event3 currentDistance;
   public Split currentFee;

   @Override
   public final void startElement(String uri, String localName, String qName, Attributes attributes) {
      super.startElement(uri, localName, qName, attributes);
      // A second EventList start tag replaces the list, which drops the events gathered under any
      // earlier EventList element.
      if(localName.equalsIgnoreCase("EventList")) {
         this.events = new ArrayList();
      } else if(localName.equalsIgnoreCase("Event")) {
         this.currentEvent = new Event2();
      } else if(localName.equalsIgnoreCase("EventDistance")) {
         this.currentDistance = new Event3(0);
      } else if(localName.equalsIgnoreCase("EventDistanceEntryFee")) {
         this.currentFee = new Split();
      }
   }

   @Override
   public final void endElement(String uri, String localName, String qName) {
      // The flag is cleared before any tag is matched, so it is reset even for tags this handler
      // does not recognise.
      this.reading = Boolean.FALSE;
      if(this.currentEvent != null) {
         if(this.currentDistance != null) {
            if(this.currentFee != null) {
               // While a fee is open, every closing tag is handled here and the method then
               // returns, so distance and event tags nested inside a fee are not read.
               if(localName.equalsIgnoreCase("EventDistanceEntryFeeStart")) {
                  // Fee times use the device's default time zone, whereas the distance and event
                  // times below use the event's own zone.
                  this.currentFee.startTime = this.parseDateTime(TimeZone.getDefault());
               } else if(localName.equalsIgnoreCase("EventDistanceEntryFeeEnd")) {
                  this.currentFee.endTime = this.parseDateTime(TimeZone.getDefault());
               } else if(localName.equalsIgnoreCase("EventDistanceEntryFeeAmount")) {
                  this.currentFee.latitude = this.parseDouble();
               } else if(localName.equalsIgnoreCase("EventDistanceEntryFeeServiceFee")) {
                  this.currentFee.longitude = this.parseDouble();
               } else if(localName.equalsIgnoreCase("EventDistanceEntryFeeMaxEntries")) {
                  this.currentFee.index = this.parseInt();
               } else if(localName.equalsIgnoreCase("EventDistanceEntryFee")) {
                  // Closing the fee element attaches it to the open distance and clears
                  // currentFee, so the following closing tags are matched at the distance level
                  // again.
                  this.currentDistance.results.add(this.currentFee);
                  this.currentFee = null;
               }
               return;
            }

            // This point is reached only when no fee is open. While a distance is open,
            // event-level tags have no effect, because the event branches sit in the else of the
            // distance check.
            if(localName.equalsIgnoreCase("EventDistanceId")) {
               this.currentDistance.name = this.buffer.toString();
            } else if(localName.equalsIgnoreCase("EventDistanceShortName")) {
               this.currentDistance.location = this.buffer.toString();
            } else if(localName.equalsIgnoreCase("EventDistanceStartDateTime")) {
               this.currentDistance.startDate = this.parseDateTime(this.currentEvent.getTimeZone());
            } else if(localName.equalsIgnoreCase("EventDistance")) {
               this.currentEvent.sessions.add(this.currentDistance);
               this.currentDistance = null;
            }
         } else if(localName.equalsIgnoreCase("EventId")) {
            try {
               this.currentEvent.eventId = Integer.parseInt(this.buffer.toString());
            } catch (NumberFormatException e) {
               // malformed values leave the field unchanged
            }
         } else if(localName.equalsIgnoreCase("eventStatus")) {
            try {
               // saleFlag must end up above zero for the event to be kept when it closes. A
               // missing eventStatus leaves whatever value Event2 starts with.
               this.currentEvent.saleFlag = Integer.parseInt(this.buffer.toString());
            } catch (NumberFormatException e) {
               // malformed values leave the field unchanged
            }
         } else if(localName.equalsIgnoreCase("EventVisible")) {
            this.currentEvent.visible = this.parseBoolean();
         } else if(localName.equalsIgnoreCase("EventName")) {
            this.currentEvent.title = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("EventLocation")) {
            this.currentEvent.venueCity = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("EventAddress")) {
            this.currentEvent.venueName = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("EventGPS")) {
            this.currentEvent.setCoordinates(this.buffer.toString());
         } else if(localName.equalsIgnoreCase("EventSport")) {
            try {
               this.currentEvent.categoryId = Integer.parseInt(this.buffer.toString());
            } catch (NumberFormatException e) {
               // malformed values leave the field unchanged
            }
         } else if(localName.equalsIgnoreCase("EventHashTag")) {
            // Each EventHashTag element appends another tag, so repeated elements accumulate
            // rather than replace one another.
            this.currentEvent.tags.add(this.buffer.toString());
         } else if(localName.equalsIgnoreCase("EventCurrency")) {
            this.currentEvent.ageLimit = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("EventDate")) {
            this.currentEvent.date = this.parseDateTime(this.currentEvent.getTimeZone());
         } else if(localName.equalsIgnoreCase("EventEndDate")) {
            this.currentEvent.startDate = this.parseDateTime(this.currentEvent.getTimeZone());
         } else if(localName.equalsIgnoreCase("EventInfoShort")) {
            this.currentEvent.summary = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("EventInfoLong")) {
            this.currentEvent.description = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("EventImageShare")) {
            this.currentEvent.website = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("evententryopens")) {
            this.currentEvent.saleStart = this.parseDateTime(this.currentEvent.getTimeZone());
         } else if(localName.equalsIgnoreCase("evententrycloses")) {
            this.currentEvent.saleEnd = this.parseDateTime(this.currentEvent.getTimeZone());
         } else if(localName.equalsIgnoreCase("EventEntryUrl")) {
            this.currentEvent.defaultUrl = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("eventstartlisturl")) {
            this.currentEvent.twitter = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("EventOrganiserUrl")) {
            this.currentEvent.facebook = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("Description")) {
            // Shares description with EventInfoLong. Whichever of the two ends last wins.
            this.currentEvent.description = this.buffer.toString();
         } else if(localName.equalsIgnoreCase("Event")) {
            // An event is kept only when saleFlag is positive and visible is true. For example,
            // status 0 or EventVisible false drops the event, and currentEvent is cleared either
            // way.
            if(this.currentEvent.saleFlag > 0 && this.currentEvent.visible) {
               this.events.add(this.currentEvent);
            }

            this.currentEvent = null;
            return;
         }

      }
   }
}
