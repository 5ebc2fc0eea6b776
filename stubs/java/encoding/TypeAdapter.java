/* Stand-in for firebase-encoders' ValueEncoder, under the renamed package the vendored json code uses. */
package encoding;

import java.io.IOException;

/** Writes a value as a single value; the writer is a ValueWriter. */
public interface TypeAdapter {
    void write(Object value, Object writer) throws IOException;
}
