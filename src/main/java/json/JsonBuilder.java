/*
 * Holds the per-class serializer and adapter tables used to turn objects into JSON, prefilled with
 * adapters for String, Boolean and Date. An ObjectSerializer writes an object's fields, while a
 * TypeAdapter writes a single value. Registering one kind for a class through these methods
 * removes the other, so each class keeps one entry. Classes in neither table fall back to the
 * shared reflective serializer.
 */
package json;

import app.base.SelfTyped;
import app.proto.ReflectiveSerializer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import encoding.ObjectSerializer;
import encoding.TypeAdapter;
import encoding.ValueWriter;

public final class JsonBuilder
        implements SelfTyped<JsonBuilder>
{
    public static final ReflectiveSerializer reflectiveSerializer = new ReflectiveSerializer(2);

    public final HashMap<Class<?>, ObjectSerializer> serializers = new HashMap<>();
    public final HashMap<Class<?>, TypeAdapter> adapters = new HashMap<>();
    public final ReflectiveSerializer defaultSerializer = reflectiveSerializer;

    public boolean strictMode = false;

    public JsonBuilder()
    {
        this.adapters.put(String.class, stringAdapter);
        this.serializers.remove(String.class);

        this.adapters.put(Boolean.class, booleanAdapter);
        this.serializers.remove(Boolean.class);

        this.adapters.put(Date.class, dateAdapter);
        this.serializers.remove(Date.class);
    }

    /**
     * Registering a serializer for String, Boolean or Date replaces the built-in adapter; returns
     * this for chaining.
     */
    public final SelfTyped registerSerializer(Class supportedClass, ObjectSerializer serializer)
    {
        this.serializers.put(supportedClass, serializer);
        this.adapters.remove(supportedClass);
        return this;
    }

    public static final TypeAdapter stringAdapter = (value, writer) -> ((ValueWriter) writer).writeString((String) value);

    public static final TypeAdapter booleanAdapter = (value, writer) -> ((ValueWriter) writer).writeBoolean((Boolean) value);

    public static final DateAdapter dateAdapter = new DateAdapter();

    public static final class DateAdapter implements TypeAdapter
    {
        /**
         * Formats in UTC with milliseconds and a literal Z suffix. The instance is static and
         * shared, and SimpleDateFormat is not thread-safe, hence the lock in write.
         */
        public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static
        {
            isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public final void write(Object value, Object writer) throws IOException
        {
            String formatted;
            synchronized (isoFormat)
            {
                formatted = isoFormat.format((Date) value);
            }
            ((ValueWriter) writer).writeString(formatted);
        }
    }
}
