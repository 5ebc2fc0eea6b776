package app.proto;

import encoders.SerializationException;

import java.io.IOException;

/**
 * What a value encoder (TypeAdapter) writes into: the one value of the field ProtoDataEncoder set
 * up before calling it.
 */
public final class EncodingContext {

    /** True once the value is written; a second value is refused. */
    public boolean inline = false;
    public encoders.FieldName field;
    public boolean skipDefault;
    public final ProtoDataEncoder encoder;

    public EncodingContext(ProtoDataEncoder encoder) {
        this.encoder = encoder;
    }

    /** Writes the value under the field's tag. */
    public EncodingContext add(Object value) throws IOException {
        if (inline) {
            throw new SerializationException("Cannot encode a second value for one field");
        }
        inline = true;
        encoder.writeObject(field, value, skipDefault);
        return this;
    }
}
