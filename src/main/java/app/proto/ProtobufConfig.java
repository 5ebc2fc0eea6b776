/*
 * Implements the Protobuf annotation type as a plain object, so field names such as the map key
 * and value fields can carry a tag without reflection. The encoder reads the public tag field
 * directly, and the int encoding is always DEFAULT.
 */
package app.proto;

import java.lang.annotation.Annotation;

public final class ProtobufConfig implements Protobuf {
  public final int tag;

  public ProtobufConfig(int tag) {
    this.tag = tag;
  }

  @Override
  public int tag() {
    return tag;
  }

  @Override
  public Protobuf.IntEncoding intEncoding() {
    return Protobuf.IntEncoding.DEFAULT;
  }

  @Override
  public Class<? extends Annotation> annotationType() {
    return Protobuf.class;
  }

  @Override
  public boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Protobuf)) {
      return false;
    }
    Protobuf protobuf = (Protobuf) other;
    // The int encoding of this instance is always DEFAULT.
    return tag == protobuf.tag() && Protobuf.IntEncoding.DEFAULT.equals(protobuf.intEncoding());
  }

  @Override
  public int hashCode() {
    // Equal instances share the tag and the DEFAULT encoding, so this hash agrees with equals.
    return (0xde0d66 ^ tag) + (Protobuf.IntEncoding.DEFAULT.hashCode() ^ 0x79ad669e);
  }

  @Override
  public String toString() {
    return "@com.google.firebase.encoders.proto.Protobuf(tag="
        + tag
        + "intEncoding="
        + Protobuf.IntEncoding.DEFAULT
        + ")";
  }
}
