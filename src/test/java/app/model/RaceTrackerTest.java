package app.model;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.google.android.gms.maps.model.LatLng;

import dk.jaldedex.common.data.App;

/** The tracker's replay of results. */
@RunWith(RobolectricTestRunner.class)
public class RaceTrackerTest {

    /** A runner whom the results give a time and a distance but no split times moves by the recorded pace, with no fault. */
    @Test
    public void aRunnerWithATimeAndNoSplitsReplaysInFiveKilometreSteps() throws Exception {
        App.setEventDistance(42195); // as the app's start sets it
        Event2 event = new Event2(new Settings());
        event.settings.setShowRanking("Yes"); // UpdateTracking: the tracker estimates where runners are
        event.ticketPlan = new EventInfo(); // the course in assets/route.csv
        ResultsXmlHandler handler = new ResultsXmlHandler(event);
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(
                "<Data><Record><Bib>11</Bib><Time>1:00:00</Time><DistanceCompleted>15000</DistanceCompleted></Record></Data>")));
        Participant runner = handler.getResults(false).get(0);

        RaceTracker tracker = new RaceTracker(event, true, false);
        tracker.setEntries(handler.getResults(false));
        RaceTracker.timeStep = 1500;
        tracker.refresh(true);
        // 25 of 60 minutes over 15 km is 6.25 km, shown in whole 5 km steps with that step's time, at the 5 km point
        assertEquals(5000, runner.result.getDistance());
        assertEquals(1200, runner.result.getElapsedTime());
        assertEquals(new LatLng(55.68, 12.58), runner.result.settings.position);
    }
}
