/* Stand-in for firebase-encoders' Encoder<T, C>, under the renamed package the vendored app.proto code uses. */
package encoders;

import java.io.IOException;

/** Writes a value into a context of type C. */
public interface Serializer<C> {
    void serialize(Object value, C context) throws IOException;
}
