/* Stand-in for firebase-encoders' ObjectEncoder, under the renamed package the vendored app.proto code uses. */
package encoders;

/** Writes the fields of an object into an ObjectWriter. */
public interface ObjectSerializer extends Serializer<ObjectWriter> {
}
