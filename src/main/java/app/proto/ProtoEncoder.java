/*
 * Encodes one top-level object. It builds a fresh ProtoDataEncoder around the given stream,
 * sharing this instance's encoder maps and fallback, then runs the serializer registered for the
 * object's exact class. A null object writes nothing. An unregistered top-level class throws
 * SerializationException; the fallback is used only for nested fields.
 */
package app.proto;

import app.base.SelfTyped;
import encoders.ObjectSerializer;
import encoders.SerializationException;
import encoders.Serializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder {

  public static final class ProtoEncoderConfig implements SelfTyped<ProtoEncoderConfig> {
    /**
     * Throws for any object, so a fallback built from it makes every unregistered nested type
     * fail.
     */
    public static final ObjectSerializer DEFAULT_ENCODER = (obj, dataEncoder) -> {
      throw new SerializationException(
          "No encoder for " + obj.getClass());
    };
    
  }
  public final HashMap objectEncoders;
  
  public final ObjectSerializer fallbackEncoder;

  public final HashMap valueEncoders;
  
  public ProtoEncoder(
    HashMap objectEncoders,
     HashMap valueEncoders,
    ObjectSerializer fallbackEncoder) {
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  public final void encode(Object object, ByteArrayOutputStream output) throws IOException {
    ProtoDataEncoder dataEncoder =
        new ProtoDataEncoder(output, objectEncoders, valueEncoders, fallbackEncoder);
    if (object != null) {
      Serializer objectEncoder = (ObjectSerializer) objectEncoders.get(object.getClass());
      if (objectEncoder != null) {
        objectEncoder.serialize(object, dataEncoder);
      } else {
        throw new SerializationException(
            "No encoder for " + object.getClass());
      }
    }
  }
}
