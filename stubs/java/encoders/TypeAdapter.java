/* Stand-in for firebase-encoders' ValueEncoder, under the renamed package the vendored app.proto code uses. */
package encoders;

/** Writes a value as a single value (the context is the encoder's value context). */
public interface TypeAdapter extends Serializer<Object> {
}
