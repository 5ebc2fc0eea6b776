/*
 * Tests EventXmlParser on a data document: its top-level settings, one event with a distance and
 * two split times, and the cut-off on old events. parse runs the handler, expects limitReached to
 * be true afterwards, and returns its raceData. Event dates use the current year, so they are
 * recent while the year-2000 record is not.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The event data: data-set settings, events with distances and splits, and the age limit on events. */
@RunWith(RobolectricTestRunner.class)
public class EventXmlParserTest {

    private static Results parse(String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        EventXmlParser handler = new EventXmlParser();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        // Every document parsed here is expected to reach the age limit, so the fixture must hold
        // an old record.
        assertTrue(handler.limitReached);
        return handler.raceData;
    }

    @Test
    public void readsSettingsEventsAndDistances() throws Exception {
        // The current year is used so the first event's date stays recent whenever the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        Results data = parse("<Data><AndroidVersion>3</AndroidVersion>"
                + "<MinTrackingDelay>5</MinTrackingDelay><MaxTrackingDelay>30</MaxTrackingDelay>"
                + "<EnableWCSearch>Yes</EnableWCSearch>"
                + "<Record><EventId>42</EventId><Title>City Run</Title><Date>" + year + "-06-01 10:00</Date>"
                + "<Distance><DistanceID>10K</DistanceID><DistanceTitle>10 km</DistanceTitle>"
                + "<DistanceLength>10000</DistanceLength>"
                + "<Time><Id>5K</Id><Title>5 km</Title><Length>5000</Length></Time>"
                + "<Time><Id>FIN</Id><Title>Finish</Title><Length>10000</Length></Time>"
                + "</Distance></Record>"
                // Too old: ends the reading of events, so the next one is left out too
                + "<Record><EventId>1</EventId><Date>2000-01-01</Date></Record>"
                + "<Record><EventId>43</EventId><Date>" + year + "-07-01</Date></Record>"
                + "</Data>");

        Settings settings = data.getSettings();
        // AndroidVersion 3 is expected in limit, MinTrackingDelay 5 in mode, MaxTrackingDelay 30
        // in minLaps, and EnableWCSearch Yes as showNotes true.
        assertEquals(3, settings.limit);
        assertEquals(5, settings.mode);
        assertEquals(30, settings.minLaps);
        assertTrue(settings.showNotes);

        // Only event 42 is kept. The year-2000 record stops the reading, so event 43 after it is
        // never added.
        assertEquals(1, data.getEntries().size());
        Event2 event = data.findEntry(42);
        assertEquals("City Run", event.title);
        // The event is expected to hold settings equal to the data set's own.
        assertEquals(settings, event.settings);
        Event3 distance = event.findSession("10K");
        assertEquals("10 km", distance.location);
        // The distance's DistanceLength 10000 is expected in flags. Each split's Length lands in
        // order and its Title in label.
        assertEquals(10000, distance.flags);
        assertEquals(2, distance.stages.size());
        assertEquals("Finish", distance.stages.get(1).label);
        assertEquals(5000, distance.stages.get(0).order);
        // Session names list the distance titles in document order.
        assertEquals("10 km", event.getSessionNames().get(0));
    }
}
