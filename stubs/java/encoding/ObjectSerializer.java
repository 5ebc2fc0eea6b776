/* Stand-in for firebase-encoders' ObjectEncoder, under the renamed package the vendored json code uses. */
package encoding;

import java.io.IOException;

/** Writes the fields of an object into an ObjectWriter. */
public interface ObjectSerializer {
    void write(Object value, ObjectWriter writer) throws IOException;
}
