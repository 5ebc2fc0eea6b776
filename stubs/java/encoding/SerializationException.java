/* Stand-in for firebase-encoders' EncodingException, under the renamed package the vendored json code uses. */
package encoding;

public final class SerializationException extends RuntimeException {
    public SerializationException(String message) {
        super(message);
    }

    public SerializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
