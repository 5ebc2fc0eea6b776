/*
 * Checks that the CSV reader splits semicolon-separated lines into fields and unwraps quoted
 * fields that hold separators, doubled quotes or line breaks. It also checks that the reader
 * returns null once the input is used up.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The route and annotation files: semicolon fields, quoted fields with separators, quotes and line breaks. */
public class CsvReaderTest {

    /**
     * Encodes the text as UTF-8 bytes and reads it back as UTF-8, so the reader gets the
     * characters unchanged.
     */
    private static CsvReader reader(String text) {
        return new CsvReader(new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
    }

    @Test
    public void readsFieldsLineByLine() throws Exception {
        CsvReader csv = reader("1000;55.1;12.5;Start\n"
                + "a;\"b;c\";\"say \"\"hi\"\"\"\n"
                + "x;\"two\nlines\";y\n");

        assertArrayEquals(new String[] {"1000", "55.1", "12.5", "Start"}, csv.readFields());
        // Inside a quoted field a doubled quote reads as one quote, so the third field comes back
        // with single quotes around hi.
        assertArrayEquals(new String[] {"a", "b;c", "say \"hi\""}, csv.readFields());
        // A line break inside quotes stays in the field instead of ending the record, so this
        // record spans two input lines.
        assertArrayEquals(new String[] {"x", "two\nlines", "y"}, csv.readFields());
        assertNull(csv.readFields());
        // A second call past the end still gives null rather than failing.
        assertNull(csv.readFields());
    }
}
