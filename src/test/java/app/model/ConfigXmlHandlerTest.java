/*
 * Tests ConfigXmlHandler's parse of a config document, and App.getConfig's choice between the
 * bundled config and a cached config.xml in the app's files directory. parse runs the handler on a
 * SAX reader and reads the result from the static ConfigXmlHandler.currentConfig, so each parse
 * overwrites the previous result. The CONFIG template takes its version through String.format, so
 * each test picks its own version timestamp. Robolectric supplies the Context, files directory and
 * Parcel.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import java.io.File;
import java.io.OutputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import dk.jaldedex.common.data.App;

/** The app config: its parse, and App.getConfig taking a downloaded config only when it is newer. */
@RunWith(RobolectricTestRunner.class)
public class ConfigXmlHandlerTest {

    /**
     * Holds two Date elements: the config's own, and one inside the first event. The second event
     * has no GPS or Date.
     */
    private static final String CONFIG = "<Config><Version>%s</Version><MainEvent>7</MainEvent>"
            + "<Date>2030-01-02 03:04:05</Date><News>http://news</News>"
            + "<Home>http://home</Home><Share>http://share</Share>"
            + "<Event><EventId>7</EventId><Title>Spring Run</Title><GPS>55.5,12.5</GPS>"
            + "<Date>2030-05-01T09:00:00</Date></Event>"
            + "<Event><EventId>8</EventId><Title>Night Run</Title></Event></Config>";

    private static AppConfig parse(String xml) throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(new ConfigXmlHandler());
        reader.parse(new InputSource(new StringReader(xml)));
        // The handler keeps its result in a static field, which is read back after parsing.
        return ConfigXmlHandler.currentConfig;
    }

    @Test
    public void parsesConfigAndEvents() throws Exception {
        AppConfig config = parse(String.format(CONFIG, "2030-01-01 00:00:00"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        assertEquals("2030-01-01 00:00:00", config.version);
        assertEquals(7, config.selectedId);
        assertEquals("http://news", config.newsDataUrl);
        // The Date inside an Event is the event's date, not the config's
        assertEquals(format.parse("2030-01-02 03:04:05"), config.lastUpdated);
        assertEquals(2, config.items.size());
        Waypoint first = (Waypoint) config.items.get(0);
        assertEquals("Spring Run", first.name);
        // The GPS value "55.5,12.5" is read latitude first.
        assertEquals(55.5, first.location.latitude, 1e-9);
        assertNotNull(first.time);
        assertEquals("Night Run", config.findItem(8).name);
    }

    @Test
    public void versionThatIsNoTimestampIsIgnored() throws Exception {
        // "v2" is not in the yyyy-MM-dd HH:mm:ss form, and such a version is expected to come back
        // empty.
        assertEquals("", parse(String.format(CONFIG, "v2")).version);
    }

    @Test
    public void getConfigTakesOnlyANewerDownloadedConfig() throws Exception {
        Context context = App.instance;
        // App.config is cleared so getConfig loads again instead of returning the held instance.
        // This first load, before the test writes any config.xml, gives the bundled version.
        App.config = null;
        String bundled = App.getConfig().version;

        // A year-2000 version is older than the bundled one, so getConfig is expected to keep the
        // bundled version and delete the cached file.
        writeCachedConfig(context, "2000-01-01 00:00:00");
        App.config = null;
        assertEquals(bundled, App.getConfig().version);
        // The older download is wiped
        assertFalse(new File(context.getFilesDir(), "config.xml").exists());

        // A year-2999 version is newer, so it is expected to be taken and its file kept.
        writeCachedConfig(context, "2999-01-01 00:00:00");
        App.config = null;
        assertEquals("2999-01-01 00:00:00", App.getConfig().version);
        assertTrue(new File(context.getFilesDir(), "config.xml").exists());
    }

    private static void writeCachedConfig(Context context, String version) throws Exception {
        // MODE_PRIVATE replaces any existing config.xml, so each call leaves exactly the given
        // version.
        try (OutputStream out = context.openFileOutput("config.xml", Context.MODE_PRIVATE)) {
            out.write(String.format(CONFIG, version).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The config handed to another screen keeps its home and share addresses. */
    @Test
    public void configKeepsHomeAndShareThroughAParcel() throws Exception {
        AppConfig config = parse(String.format(CONFIG, "2030-01-01 00:00:00"));
        Parcel parcel = Parcel.obtain();
        config.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start.
        parcel.setDataPosition(0);

        AppConfig copy = AppConfig.CREATOR.createFromParcel(parcel);
        assertEquals("http://home", copy.homeDataUrl);
        assertEquals("http://share", copy.shareDataUrl);
        assertEquals("http://news", copy.newsDataUrl);
    }
}
