/*
 * Streams object graphs as JSON through Android's JsonWriter. It acts both as the ObjectWriter
 * that serializers use for named fields and as the ValueWriter that adapters use for bare values.
 * writeValue picks an encoding by runtime type and recurses into arrays, collections and maps.
 * Other objects go to a registered serializer, then an adapter, then enum handling, then the
 * fallback reflective serializer. The caller supplies the serializer and adapter tables, which are
 * looked up by exact class. Named writes assume an enclosing JSON object is already open.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.proto.ReflectiveSerializer;
import encoding.FieldName;
import encoding.ObjectSerializer;
import encoding.ObjectWriter;
import encoding.SerializationException;
import encoding.TypeAdapter;
import encoding.ValueWriter;

public final class JsonStreamWriter
        implements ObjectWriter, ValueWriter
{
    public final JsonWriter writer;
    public final HashMap<Class<?>, ObjectSerializer> serializers;
    public final HashMap<Class<?>, TypeAdapter> adapters;
    public final ReflectiveSerializer fallbackSerializer;
    /**
     * When true, null fields are left out completely, name included, instead of being written as
     * null.
     */
    public final boolean skipNulls;
    public final boolean open = true;

    public JsonStreamWriter(Writer sink,
                            HashMap<Class<?>, ObjectSerializer> serializers,
                            HashMap<Class<?>, TypeAdapter> adapters,
                            ReflectiveSerializer fallbackSerializer,
                            boolean skipNulls)
    {
        this.writer = new JsonWriter(sink);
        this.serializers = serializers;
        this.adapters = adapters;
        this.fallbackSerializer = fallbackSerializer;
        this.skipNulls = skipNulls;
    }

    /**
     * Each named write emits the field name and then its value, so it is valid only inside an
     * object that is being built.
     */
    @Override
    public final ObjectWriter writeInt(FieldName name, int value) throws IOException
    {
        checkActive();
        this.writer.name(name.name);
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ObjectWriter writeDouble(FieldName name, double value) throws IOException
    {
        checkActive();
        this.writer.name(name.name);
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ObjectWriter writeBoolean(FieldName name, boolean value) throws IOException
    {
        checkActive();
        this.writer.name(name.name);
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ObjectWriter writeLong(FieldName name, long value) throws IOException
    {
        checkActive();
        this.writer.name(name.name);
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ObjectWriter writeObject(FieldName name, Object value) throws IOException
    {
        writeField(value, name.name);
        return this;
    }

    @Override
    public final ValueWriter writeString(String value) throws IOException
    {
        checkActive();
        this.writer.value(value);
        return this;
    }

    @Override
    public final ValueWriter writeBoolean(boolean value) throws IOException
    {
        checkActive();
        this.writer.value(value);
        return this;
    }

    /**
     * Null and Number are checked first, then arrays, collections and maps, so registered
     * serializers and adapters are never consulted for these kinds. Every Throwable, including a
     * checked IOException from the writer, is rethrown unchecked, which is why the method declares
     * no throws clause.
     */
    public final JsonStreamWriter writeValue(Object value)
    {
        try
        {
            if (value == null)
            {
                this.writer.nullValue();
                return this;
            }
            if (value instanceof Number)
            {
                this.writer.value((Number) value);
                return this;
            }
            if (value.getClass().isArray())
            {
                // A byte array becomes a single Base64 string with no line breaks instead of a
                // JSON array; the bytes {1, 2, 3} are written as "AQID".
                if (value instanceof byte[])
                {
                    checkActive();
                    this.writer.value(Base64.encodeToString((byte[]) value, Base64.NO_WRAP));
                    return this;
                }

                this.writer.beginArray();
                if (value instanceof int[])
                {
                    for (int intValue : (int[]) value)
                    {
                        this.writer.value(intValue);
                    }
                }
                else
                {
                    if (value instanceof long[])
                    {
                        for (long longValue : (long[]) value)
                        {
                            checkActive();
                            this.writer.value(longValue);
                        }
                    }
                    else
                    {
                        if (value instanceof double[])
                        {
                            for (double doubleValue : (double[]) value)
                            {
                                this.writer.value(doubleValue);
                            }
                        }
                        else
                        {
                            if (value instanceof boolean[])
                            {
                                for (boolean booleanValue : (boolean[]) value)
                                {
                                    this.writer.value(booleanValue);
                                }
                            }
                            else
                            {
                                // Boxed and object arrays recurse element by element, so nested
                                // arrays, nulls and objects inside them follow the same rules.
                                if (value instanceof Number[])
                                {
                                    for (Number number : (Number[]) value)
                                    {
                                        writeValue(number);
                                    }
                                }
                                else
                                {
                                    for (Object element : (Object[]) value)
                                    {
                                        writeValue(element);
                                    }
                                }
                            }
                        }
                    }
                }
                this.writer.endArray();
                return this;
            }
            if (value instanceof Collection<?>)
            {
                Collection<?> col = (Collection<?>) value;
                this.writer.beginArray();
                Iterator<?> it = col.iterator();
                while (it.hasNext())
                {
                    writeValue(it.next());
                }
                this.writer.endArray();
                return this;
            }
            // Maps become JSON objects whose keys must be Strings; any other key type raises
            // SerializationException naming the key and its class.
            if (value instanceof Map<?, ?>)
            {
                Map<?, ?> map = (Map<?, ?>) value;
                this.writer.beginObject();
                for (Map.Entry<?, ?> entry : map.entrySet())
                {
                    Object key = entry.getKey();
                    try
                    {
                        writeField(entry.getValue(), (String) key);
                    }
                    catch (ClassCastException e)
                    {
                        throw new SerializationException(String.format("Only String keys are currently supported in maps, got %s of type %s instead.", key, key.getClass()), e);
                    }
                }
                this.writer.endObject();
                return this;
            }
            Class<?> clazz = value.getClass();
            // Lookup uses the exact runtime class, so a subclass of a registered type is not
            // matched and falls through to the later branches.
            ObjectSerializer serializer = this.serializers.get(clazz);
            if (serializer != null)
            {
                // Serializer output is wrapped in braces here, so a serializer writes only named
                // fields. An adapter below writes one bare value with no wrapping.
                this.writer.beginObject();
                serializer.write(value, this);
                this.writer.endObject();
                return this;
            }
            Class<?> clazz2 = value.getClass();
            TypeAdapter adapter = this.adapters.get(clazz2);
            if (adapter != null)
            {
                adapter.write(value, this);
                return this;
            }
            else if (value instanceof Enum<?>)
            {
                // Enums implementing IntCodeable are written as their integer code and other enums
                // as their constant name; a plain constant RED becomes "RED".
                if (value instanceof IntCodeable)
                {
                    int code = ((IntCodeable) value).toInt();
                    checkActive();
                    this.writer.value(code);
                }
                else
                {
                    String name = ((Enum<?>) value).name();
                    checkActive();
                    this.writer.value(name);
                }
                return this;
            }
            else
            {
                // Anything left is written by the reflective fallback inside its own object.
                this.writer.beginObject();
                this.fallbackSerializer.write(value, this);
                this.writer.endObject();
                return this;
            }
        }
        catch (Throwable thrown)
        {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Writes one named member of the current object. With skipNulls set, a map {"a": null} becomes
     * {}; otherwise it becomes {"a":null}.
     */
    public final JsonStreamWriter writeField(Object value, String name) throws IOException
    {
        if (this.skipNulls)
        {
            if (value != null)
            {
                checkActive();
                this.writer.name(name);
                writeValue(value);
            }
            return this;
        }
        checkActive();
        this.writer.name(name);
        if (value == null)
        {
            this.writer.nullValue();
        }
        else
        {
            writeValue(value);
        }
        return this;
    }

    /**
     * Guard run before writes; throws IllegalStateException when the writer is not open.
     */
    public final void checkActive()
    {
        if (!this.open)
        {
            throw new IllegalStateException("Parent context used since this context was created. Cannot use this context anymore.");
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        // The generic cast is erased at run time, so the original Throwable propagates unchanged
        // while the compiler treats it as unchecked. The RuntimeException return type lets callers
        // write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
