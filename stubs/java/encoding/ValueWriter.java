/* Stand-in for firebase-encoders' ValueEncoderContext, under the renamed package the vendored json code uses. */
package encoding;

import java.io.IOException;

/** Receives a single value. */
public interface ValueWriter {
    ValueWriter writeString(String value) throws IOException;

    ValueWriter writeBoolean(boolean value) throws IOException;
}
