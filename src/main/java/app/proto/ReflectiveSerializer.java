package app.proto;

import encoding.ObjectSerializer;
import encoding.ObjectWriter;
import encoding.SerializationException;

/** The fallback serializer for classes nothing is registered for: it refuses them. */
public final class ReflectiveSerializer implements ObjectSerializer {

    /** Which of the merged fallback functions this stands for; each of them refuses. */
    public final int kind;

    public ReflectiveSerializer(int kind) {
        this.kind = kind;
    }

    @Override
    public void write(Object value, ObjectWriter writer) {
        throw new SerializationException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }
}
