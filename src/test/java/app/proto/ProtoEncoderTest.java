/*
 * Encodes an object graph to protobuf bytes with ProtoEncoder and decodes the wire format by hand
 * to check each field. The caller supplies object serializers, keyed by class, that write fields
 * named by FieldName with a protobuf tag. A value adapter turns Date into a plain number. The read
 * and varint helpers split the output into tag-numbered lists, so one test covers nested messages,
 * dates and repeated fields.
 */
package app.proto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

import encoders.FieldName;
import encoders.ObjectSerializer;
import encoders.TypeAdapter;

/** Protobuf bytes from serializers a caller registers for its own classes, read back field by field. */
public class ProtoEncoderTest {

    /**
     * Written as a nested message inside Runner; its only field reuses tag 1.
     */
    static final class Club {
        String name;
    }

    static final class Runner {
        String name;
        int bib;
        Date start;
        List<Integer> splits;
        Club club;
    }

    /**
     * The tag number travels in a ProtobufConfig keyed by the Protobuf class; that number, not the
     * name, is what appears on the wire.
     */
    private static FieldName field(String name, int tag) {
        return new FieldName(name, Collections.singletonMap(Protobuf.class, new ProtobufConfig(tag)));
    }

    private static final FieldName NAME = field("name", 1);
    private static final FieldName BIB = field("bib", 2);
    private static final FieldName START = field("start", 3);
    private static final FieldName SPLITS = field("splits", 4);
    private static final FieldName CLUB = field("club", 5);

    @Test
    public void writesNestedMessagesDatesAndRepeatedFields() throws Exception {
        HashMap<Class<?>, ObjectSerializer> objects = new HashMap<>();
        // Writes the five Runner fields in tag order 1 to 5. The club field hands off to the Club
        // serializer registered below.
        objects.put(Runner.class, (value, writer) -> {
            Runner runner = (Runner) value;
            writer.add(NAME, runner.name);
            writer.add(BIB, runner.bib);
            writer.add(START, runner.start);
            writer.add(SPLITS, runner.splits);
            writer.add(CLUB, runner.club);
        });
        objects.put(Club.class, (value, writer) -> writer.add(NAME, ((Club) value).name));
        HashMap<Class<?>, TypeAdapter> values = new HashMap<>();
        // A date is written as its epoch milliseconds
        values.put(Date.class, (value, context) -> ((EncodingContext) context).add(((Date) value).getTime()));
        Runner runner = new Runner();
        runner.name = "Ann";
        runner.bib = 12;
        runner.start = new Date(1000);
        runner.splits = Arrays.asList(1350, 2710);
        runner.club = new Club();
        runner.club.name = "Harbour";

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The encoder needs both maps: the object serializers for Runner and Club, and the value
        // adapter for Date.
        new ProtoEncoder(objects, values, ProtoEncoder.ProtoEncoderConfig.DEFAULT_ENCODER).encode(runner, out);

        Map<Integer, List<Object>> fields = read(out.toByteArray());
        assertArrayEquals("Ann".getBytes(StandardCharsets.UTF_8), (byte[]) fields.get(1).get(0));
        // The int 12 comes back as a Long because read returns every varint as long.
        assertEquals(Arrays.asList((Object) 12L), fields.get(2));
        assertEquals(Arrays.asList((Object) 1000L), fields.get(3));
        // Each list element is its own varint entry under tag 4, so both values collect into one
        // list. A packed list would have come back as a byte array instead.
        assertEquals(Arrays.asList((Object) 1350L, 2710L), fields.get(4));
        // Field 5 is a length-delimited block that holds a complete message, so it is decoded
        // again with read.
        Map<Integer, List<Object>> club = read((byte[]) fields.get(5).get(0));
        assertArrayEquals("Harbour".getBytes(StandardCharsets.UTF_8), (byte[]) club.get(1).get(0));
    }

    /** The fields of a message by tag: varints as Long, length-delimited values as bytes. */
    private static Map<Integer, List<Object>> read(byte[] bytes) {
        Map<Integer, List<Object>> fields = new HashMap<>();
        // The cursor is a one-element array so varint can advance the position shared with this
        // loop.
        int[] pos = {0};
        while (pos[0] < bytes.length) {
            // A key is tag << 3 | wire type. For example, the name field's key is 1 << 3 | 2 = 10,
            // giving tag 1 and type 2.
            long key = varint(bytes, pos);
            Object value;
            // Only wire type 0 is read as a varint; every other type is read as a length prefix
            // followed by that many bytes.
            if ((key & 7) == 0) {
                value = varint(bytes, pos);
            } else {
                int length = (int) varint(bytes, pos);
                value = Arrays.copyOfRange(bytes, pos[0], pos[0] + length);
                pos[0] += length;
            }
            fields.computeIfAbsent((int) (key >>> 3), tag -> new ArrayList<>()).add(value);
        }
        return fields;
    }

    /**
     * Decodes a base-128 varint, low 7 bits first; a set high bit means another byte follows. For
     * example, 1350 is 0xC6 0x0A: 0x46 (70) plus 0x0A << 7 (1280).
     */
    private static long varint(byte[] bytes, int[] pos) {
        long result = 0;
        int shift = 0;
        byte b;
        do {
            b = bytes[pos[0]++];
            // The cast to long before shifting keeps shifts of 32 bits or more from wrapping in
            // int arithmetic.
            result |= (long) (b & 0x7f) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return result;
    }
}
