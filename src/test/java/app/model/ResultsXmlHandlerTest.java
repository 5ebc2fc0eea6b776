/*
 * Parses results XML replies with a SAX reader and checks what ResultsXmlHandler extracts from
 * them. One test reads a Record and its nested split times. Another reads an Error reply. A third
 * sends a parsed participant through an Android Parcel.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The results reply: one participant per Record with its splits, and the Error reply. */
@RunWith(RobolectricTestRunner.class)
public class ResultsXmlHandlerTest {

    /**
     * Each call builds its own reader and a new handler over an Event2 with default Settings, so
     * no parsed state carries from one test into the next.
     */
    private static ResultsXmlHandler parse(String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        ResultsXmlHandler handler = new ResultsXmlHandler(new Event2(new Settings()));
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
        return handler;
    }

    @Test
    public void recordWithSplits() throws Exception {
        ResultsXmlHandler handler = parse("<Data><Info><Event>City Run</Event></Info>"
                + "<Record><Bib>12</Bib><FirstName>Ann</FirstName><LastName>Lee</LastName>"
                + "<Gender>W</Gender><Distance>10K</Distance><OnRegId>77</OnRegId><AllowPublic>No</AllowPublic>"
                + "<Time>0:45:10</Time><DistanceCompleted>10000</DistanceCompleted>"
                + "<Times>"
                + "<Time><Id>5K</Id><DistanceLength>5000</DistanceLength><TimeRace>0:22:30</TimeRace>"
                + "<AvgSplit>4:30</AvgSplit></Time>"
                + "<Time><Id>FIN</Id><DistanceLength>10000</DistanceLength><TimeRace>0:45:10</TimeRace></Time>"
                + "</Times></Record></Data>");

        // The single Record element yields exactly one participant.
        List<Participant> results = handler.getResults(false);
        assertEquals(1, results.size());
        Participant p = results.get(0);
        // The event name comes from Info/Event, outside the Record, yet each participant carries
        // it.
        assertEquals("City Run", p.event);
        assertEquals("Ann Lee", p.getFullName());
        assertEquals("W", p.fieldA);
        assertEquals("10K", p.fieldB);
        // OnRegId arrives as text and is read back as the int 77 in teamId.
        assertEquals(77, p.teamId);
        // AllowPublic set to No leaves the participant unpublished.
        assertFalse(p.isPublished());
        // The race time 0:45:10 becomes whole seconds: 45*60 + 10 = 2710.
        assertEquals(2710, p.result.getElapsedTime());
        assertEquals(10000, p.result.getDistance());
        // Each nested Time under Times becomes one lap, kept in document order.
        assertEquals(2, p.result.laps.size());
        Venue split = p.result.laps.get(0);
        assertEquals("5K", split.name);
        assertEquals(5000, split.distanceMeters);
        // The split's TimeRace 0:22:30 is stored as seconds: 22*60 + 30 = 1350.
        assertEquals(1350, split.rating);
        // 4:30 is a pace (seconds per km)
        assertEquals(270.0, split.latitude, 1e-9);
        assertEquals(1, split.closeFlag);
        // The last lap is the FIN split, because document order is kept.
        assertEquals("FIN", p.result.getLastLap().name);
    }

    @Test
    public void errorReplyGivesItsTextAndNoResults() throws Exception {
        ResultsXmlHandler handler = parse("<Error>Event not found</Error>");

        // The error text ends up in the handler's tag field, and the reply produces no
        // participants.
        assertEquals("Event not found", handler.tag);
        assertTrue(handler.getResults(false).isEmpty());
    }

    /** A participant handed to another screen keeps its photo and video permissions. */
    @Test
    public void participantKeepsItsPermissionsThroughAParcel() throws Exception {
        // AllowPublic is Yes here, but pictures and video are both No.
        Participant p = parse("<Data><Record><Bib>12</Bib><AllowPublic>Yes</AllowPublic><AllowPictures>No</AllowPictures>"
                + "<AllowVideo>No</AllowVideo><PhotoUrl>http://photos/12</PhotoUrl></Record></Data>").getResults(false).get(0);
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // The parcel is rewound before reading; otherwise createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);

        Participant copy = Participant.CREATOR.createFromParcel(parcel);
        // Both checks expect false after the round trip, so the No flags must be written to the
        // parcel and read back.
        assertFalse(copy.isActive());
        assertFalse(copy.isPublishable());
    }
}
