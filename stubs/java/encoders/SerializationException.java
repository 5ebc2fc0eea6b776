/* Stand-in for firebase-encoders' EncodingException, under the renamed package the vendored app.proto code uses. */
package encoders;

public final class SerializationException extends RuntimeException {
    public SerializationException(String message) {
        super(message);
    }
}
