/*
 * Tests ContentParser on a content tree of languages, groups, sections and rows. It checks that
 * CONFIG and TAG values missing at one level are taken from the level above, and that
 * filterCategories keeps only rows whose TAG matches a platform. parse runs the handler over the
 * fixed CONTENT document and returns the static ContentParser.contentSection. The last test sends
 * a row through a Parcel and checks that its id, tags and end date survive.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Parcel;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/** The content tree: CONFIG and TAG fall back one level down, and rows are filtered by their tags. */
@RunWith(RobolectricTestRunner.class)
public class ContentParserTest {

    /**
     * Language en sets its own CONFIG, and group Info has TAG all. The first section has CONFIG
     * sec and TAG ios,android; its first row inherits both, its second has its own CONFIG, a
     * negated !ios TAG, an id and an end date, and its third is ios-only. The second section holds
     * only an ios row. Language da has only a code.
     */
    private static final String CONTENT = "<CONTENT><CONFIG>main</CONFIG>"
            + "<LANGUAGE><CODE>en</CODE><CONFIG>lang</CONFIG>"
            + "<GROUP><NAME>Info</NAME><TAG>all</TAG>"
            + "<SECTION><CONFIG>sec</CONFIG><TAG>ios,android</TAG><HEADER>Links</HEADER>"
            + "<ROW><TITLE>Inherits</TITLE><URL>http://a</URL></ROW>"
            + "<ROW><TITLE>Own</TITLE><CONFIG>row</CONFIG><TAG>!ios</TAG><GLOBALID>g7</GLOBALID>"
            + "<ENDDATE>2030-05-01T12:00:00</ENDDATE></ROW>"
            + "<ROW><TITLE>Apple only</TITLE><TAG>ios</TAG></ROW>"
            + "</SECTION>"
            + "<SECTION><HEADER>Apple</HEADER><ROW><TITLE>Store</TITLE><TAG>ios</TAG></ROW></SECTION>"
            + "</GROUP></LANGUAGE>"
            + "<LANGUAGE><CODE>da</CODE></LANGUAGE></CONTENT>";

    private static ResultSet parse() throws Exception {
        XMLReader reader = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
        reader.setContentHandler(new ContentParser());
        reader.parse(new InputSource(new StringReader(CONTENT)));
        // The handler keeps its result in a static field, which is read back after parsing.
        return ContentParser.contentSection;
    }

    @Test
    public void missingConfigAndTagComeFromTheParent() throws Exception {
        ResultSet content = parse();
        Category en = content.findCategory("en");
        assertEquals("lang", en.code);
        Group group = en.getFirstGroup();
        assertEquals("Info", group.label);
        // The group has no CONFIG, so it is expected to carry the language's value lang.
        assertEquals("lang", group.title);
        Section section = group.getSubgroup(0);
        assertEquals("Links", section.header);
        assertEquals("sec", section.code);
        Session inherits = section.getRow(0);
        assertEquals("sec", inherits.key);
        assertEquals("ios,android", inherits.notes);
        // The row's URL is expected back through fallbackCode.
        assertEquals("http://a", inherits.fallbackCode);
        Session own = section.getRow(1);
        assertEquals("row", own.key);
        assertEquals("!ios", own.notes);
        // The second section has no TAG and takes the group's
        assertEquals("all", group.getSubgroup(1).tag);
        // A language without CONFIG takes the content's
        assertEquals("main", content.findCategory("da").code);
    }

    @Test
    public void filterKeepsMatchingRowsAndDropsEmptySections() throws Exception {
        // For android, the inherited ios,android row and the !ios row match and the ios-only row
        // is dropped. The second section's only row is ios, so that section ends up empty and is
        // removed.
        Category category = parse().filterCategories("en", "android");
        Group group = category.getFirstGroup();

        assertEquals(1, group.subgroups.size());
        Section section = group.getSubgroup(0);
        assertEquals(2, section.rows.size());
        assertEquals("Inherits", section.getRow(0).title);
        assertEquals("Own", section.getRow(1).title);
    }

    /** A row handed to another screen keeps its id, tags and end date. */
    @Test
    public void rowKeepsItsIdTagsAndEndDateThroughAParcel() throws Exception {
        Session row = parse().findCategory("en").getFirstGroup().getSubgroup(0).getRow(1);
        Parcel parcel = Parcel.obtain();
        row.writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start.
        parcel.setDataPosition(0);

        Session copy = Session.CREATOR.createFromParcel(parcel);
        // The row's GLOBALID g7 is expected back through code.
        assertEquals("g7", copy.code);
        assertEquals("!ios", copy.notes);
        assertEquals(row.endDate, copy.endDate);
        assertNotNull(copy.endDate);
    }
}
