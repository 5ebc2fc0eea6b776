/*
 * Checks JSON output built from per-class serializers registered on a JsonBuilder. A registered
 * class writes its fields through the writer's chained calls, and a nested registered object
 * becomes a nested object. A Date becomes an ISO-8601 UTC string, a list becomes an array, and a
 * null field is left out. Writing a class with no serializer fails with SerializationException.
 */
package json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import encoding.FieldName;
import encoding.SerializationException;

/** JSON text from serializers a caller registers for its own classes. */
public class JsonBuilderTest {

    static final class Club {
        String name;
    }

    static final class Runner {
        String name;
        int bib;
        Date start;
        List<Integer> splits;
        Club club;
        String note;
    }

    /**
     * Writes one value with the builder's serializers, adapters and default serializer, then
     * flushes the inner writer so the StringWriter holds the whole text before it is read.
     */
    private static String toJson(JsonBuilder builder, Object value) throws Exception {
        StringWriter out = new StringWriter();
        JsonStreamWriter writer = new JsonStreamWriter(out, builder.serializers, builder.adapters, builder.defaultSerializer, true);
        writer.writeValue(value);
        writer.writer.flush();
        return out.toString();
    }

    @Test
    public void writesRegisteredClassesWithNestedValuesDatesAndLists() throws Exception {
        JsonBuilder builder = new JsonBuilder();
        // The serializer gets the value as Object, so it casts to Runner; each write returns the
        // writer, which lets the calls chain.
        builder.registerSerializer(Runner.class, (value, writer) -> {
            Runner runner = (Runner) value;
            writer.writeObject(new FieldName("name"), runner.name)
                    .writeInt(new FieldName("bib"), runner.bib)
                    .writeObject(new FieldName("start"), runner.start)
                    .writeObject(new FieldName("splits"), runner.splits)
                    .writeObject(new FieldName("club"), runner.club)
                    .writeObject(new FieldName("note"), runner.note);
        });
        // Club needs its own serializer, because the nested club field goes through the same
        // lookup as the runner.
        builder.registerSerializer(Club.class, (value, writer) -> writer.writeObject(new FieldName("name"), ((Club) value).name));
        Runner runner = new Runner();
        runner.name = "Ann";
        runner.bib = 12;
        // Date(1000) is one second after the epoch, which the expected text shows with
        // milliseconds and the Z zone.
        runner.start = new Date(1000);
        runner.splits = Arrays.asList(1350, 2710);
        runner.club = new Club();
        runner.club.name = "Harbour";

        // note stays null and the expected text has no note key, so null fields are skipped.
        assertEquals("{\"name\":\"Ann\",\"bib\":12,\"start\":\"1970-01-01T00:00:01.000Z\","
                + "\"splits\":[1350,2710],\"club\":{\"name\":\"Harbour\"}}", toJson(builder, runner));
    }

    @Test
    public void classWithoutSerializerIsRefused() {
        // Nothing is registered on this builder, so Club has no serializer.
        assertThrows(SerializationException.class, () -> toJson(new JsonBuilder(), new Club()));
    }
}
