package app.model;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.Calendar;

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

    /** The map's runner markers skip a runner whose distance has no course sections, with no fault. */
    @Test
    public void aDistanceWithoutSectionsGetsNoRunnerMarkers() throws Exception {
        Event2 event = new Event2(new Settings());
        ResultsXmlHandler handler = new ResultsXmlHandler(event);
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(
                "<Data><Record><Bib>13</Bib><Time>1:00:00</Time><DistanceCompleted>15000</DistanceCompleted></Record></Data>")));
        RaceTracker tracker = new RaceTracker(event, true, false);
        tracker.setEntries(handler.getResults(false));
        Event3 distance = new Event3();
        distance.name = handler.getResults(false).get(0).fieldB;
        assertEquals(0, EventInfo.collectEntries(distance, null, tracker).size());
    }

    /** Between two recorded splits, each refresh places a runner at the last split plus the time since it at the pace between the splits. */
    @Test
    public void aRunnerBetweenSplitsMovesAtThePaceBetweenThem() throws Exception {
        Event2 event = new Event2(new Settings());
        event.settings.setShowRanking("No"); // no UpdateTracking: the replay alone moves the runner
        ResultsXmlHandler handler = new ResultsXmlHandler(event);
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader("<Data><Record><Bib>12</Bib><Time>0:50:00</Time>"
                + "<DistanceCompleted>10000</DistanceCompleted><Times>"
                + "<Time><Id>5K</Id><DistanceLength>5000</DistanceLength><TimeRace>0:25:00</TimeRace></Time>"
                + "<Time><Id>10K</Id><DistanceLength>10000</DistanceLength><TimeRace>0:50:00</TimeRace></Time>"
                + "</Times></Record></Data>")));
        Participant runner = handler.getResults(false).get(0);

        RaceTracker tracker = new RaceTracker(event, true, false);
        tracker.setEntries(handler.getResults(false));
        RaceTracker.timeStep = 600;
        tracker.refresh(true);
        tracker.refresh(true);
        // 20 minutes at 5:00 per km
        assertEquals(4000, runner.result.getDistanceMeters());
        tracker.refresh(true);
        tracker.refresh(true);
        // 40 minutes: the 5 km split and 15 minutes at 5:00 per km
        assertEquals(8000, runner.result.getDistanceMeters());
    }

    /** A leader still running at an average below one second per km is estimated past the finish and held just short of it. */
    @Test
    public void aLeaderAveragingUnderOneSecondPerKilometreIsHeldShortOfTheFinish() throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        EventXmlParser events = new EventXmlParser();
        reader.setContentHandler(events);
        reader.parse(new InputSource(new StringReader("<Data><Record><EventId>42</EventId>"
                + "<Date>" + Calendar.getInstance().get(Calendar.YEAR) + "-01-01</Date>"
                + "<Distance><DistanceID>10K</DistanceID><DistanceLength>10000</DistanceLength>"
                + "<Time><Id>FIN</Id><Length>10000</Length></Time></Distance></Record></Data>")));
        Event2 event = events.raceData.findEntry(42);
        event.settings.setShowRanking("No"); // only the leader's own estimate moves the marker
        ResultsXmlHandler handler = new ResultsXmlHandler(event);
        reader.setContentHandler(handler);
        // started on the event day, 2 km done in 1 s: an average of 0.5 s per km
        reader.parse(new InputSource(new StringReader("<Data><Record><Bib>1</Bib><Distance>10K</Distance>"
                + "<ClockStart>0:00:01</ClockStart><Time>0:00:01</Time><DistanceCompleted>2000</DistanceCompleted>"
                + "</Record></Data>")));
        Participant leader = handler.getResults(false).get(0);

        new RaceTracker(event, false, true).setEntries(handler.getResults(false)); // as the preloaded results give it
        assertEquals(9995, leader.result.getDistanceMeters());
    }
}
