/* Stand-in for firebase-encoders' ObjectEncoderContext, under the renamed package the vendored json code uses. */
package encoding;

import java.io.IOException;

/** Receives the named fields of an object. */
public interface ObjectWriter {
    ObjectWriter writeInt(FieldName name, int value) throws IOException;

    ObjectWriter writeLong(FieldName name, long value) throws IOException;

    ObjectWriter writeDouble(FieldName name, double value) throws IOException;

    ObjectWriter writeBoolean(FieldName name, boolean value) throws IOException;

    ObjectWriter writeObject(FieldName name, Object value) throws IOException;
}
