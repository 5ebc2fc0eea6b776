/* Stand-in for firebase-encoders' ObjectEncoderContext, under the renamed package the vendored app.proto code uses. */
package encoders;

import java.io.IOException;

/** Receives the named fields of an object. */
public interface ObjectWriter {
    ObjectWriter add(FieldName name, double value) throws IOException;

    ObjectWriter add(FieldName name, int value) throws IOException;

    ObjectWriter add(FieldName name, long value) throws IOException;

    ObjectWriter add(FieldName name, boolean value) throws IOException;

    ObjectWriter add(FieldName name, Object value) throws IOException;
}
