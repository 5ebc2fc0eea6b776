/*
 * Writes objects in Protobuf wire format to an output stream. Each field's tag comes from the
 * Protobuf config in the field's attributes, and every value starts with a varint key, which is
 * the tag shifted left three bits ORed with the wire type. writeObject picks the encoding from the
 * value's runtime type: strings and byte arrays are length-delimited, collections repeat the
 * field, maps become nested key/value entries, and numbers are varints or little-endian fixed
 * bytes; other objects go to the registered encoders, to an EventItem or enum integer, or to the
 * fallback. writeNested runs a serializer twice, first into a counting stream to learn the length
 * prefix, swapping the shared output field for that pass and restoring it afterwards.
 */
package app.proto;

import collect.Maps;
import common.MapUtils;
import encoders.FieldName;
import encoders.ObjectSerializer;
import encoders.ObjectWriter;
import encoders.SerializationException;
import encoders.Serializer;
import encoders.TypeAdapter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** An {@link ObjectWriter} for Protobuf data format. */
public final class ProtoDataEncoder implements ObjectWriter {

  public static final Charset UTF_8 = Charset.forName("UTF-8");

  /**
   * Map entries are encoded as nested messages with the key at tag 1 and the value at tag 2.
   */
  public static final FieldName KEY_FIELD =
      new FieldName(
          "key", MapUtils.unmodifiable(Maps.hashMapOf(Protobuf.class, new ProtobufConfig(1))));

  public static final FieldName VALUE_FIELD =
      new FieldName(
          "value", MapUtils.unmodifiable(Maps.hashMapOf(Protobuf.class, new ProtobufConfig(2))));

  /**
   * Goes through add, so a null key or value, or one equal to its default, leaves that field out
   * of the entry.
   */
  public static final ObjectSerializer MAP_ENTRY_ENCODER =
      (obj, dataEncoder) -> {
        Map.Entry entry = (Map.Entry) obj;
        dataEncoder.add(KEY_FIELD, entry.getKey());
        dataEncoder.add(VALUE_FIELD, entry.getValue());
      };

  public OutputStream output;
  public final HashMap objectEncoders;
  public final HashMap valueEncoders;
  public final ObjectSerializer fallbackEncoder;
  /**
   * One context is reused for every value-encoder call; writeObject overwrites its inline, field
   * and skipDefault fields before each use.
   */
  public final EncodingContext contextEncoder = new EncodingContext(this);

  public ProtoDataEncoder(
      ByteArrayOutputStream output,
      HashMap objectEncoders,
      HashMap valueEncoders,
      ObjectSerializer fallbackEncoder) {
    this.output = output;
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  /**
   * Retrieve the int tag value from the field name.
   *
   * @param field Field name to operate on.
   * @return The int code of the protobuf tag.
   */
  public static int getFieldTag(FieldName field) {
    // Throws SerializationException when the field carries no Protobuf entry; every tag lookup in
    // this class goes through this check or repeats it.
    Annotation annotation = (Annotation) field.attributes.get(Protobuf.class);
    if (annotation != null) {
      return ((ProtobufConfig) annotation).tag;
    }
    throw new SerializationException("Field has no @Protobuf config");
  }

  @Override
  public ObjectWriter add(FieldName name, double value) throws IOException {
    writeDouble(name, value, true);
    return this;
  }

  @Override
  public ObjectWriter add(FieldName name, int value) throws IOException {
    writeInt(name, value, true);
    return this;
  }

  @Override
  public ObjectWriter add(FieldName name, long value) throws IOException {
    // Zero is never written. Otherwise the key uses wire type 0; for example, tag 3 gives key 24.
    // The value is a 64-bit varint, so any negative long takes ten bytes.
    if (value != 0L) {
      Annotation annotation = (Annotation) name.attributes.get(Protobuf.class);
      if (annotation != null) {
        writeVarint32((((ProtobufConfig) annotation).tag << 3) | 0);
        writeVarint64(value);
      } else {
        throw new SerializationException("Field has no @Protobuf config");
      }
    }
    return this;
  }

  /** <code>fixed64</code> <code>sfixed64</code> represented by the JVM double. */
  public final void writeDouble(FieldName name, double value, boolean skipDefault) throws IOException {
    // Because -0.0 == 0.0, negative zero is skipped as well. Wire type 1 is followed by 8
    // little-endian bytes; for example, tag 2 gives key 17.
    if (skipDefault && value == 0.0) {
      return;
    }

    writeVarint32((getFieldTag(name) << 3) | 1);
    byte[] result = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array();
    output.write(result);
  }

  /** Writes an int field as a varint. */
  public final void writeInt(FieldName name, int value, boolean skipDefault) throws IOException {
    // The value goes through writeVarint32, which treats it as unsigned, so a negative int takes
    // five bytes rather than ten.
    if (skipDefault && value == 0) {
      return;
    }

    Annotation annotation = (Annotation) name.attributes.get(Protobuf.class);
    if (annotation != null) {
      writeVarint32(((ProtobufConfig) annotation).tag << 3);
      writeVarint32(value);
    } else {
      throw new SerializationException("Field has no @Protobuf config");
    }
  }

  @Override
  public ObjectWriter add(FieldName name, boolean value) throws IOException {
    // True is written as varint 1, and false is skipped like any zero.
    writeInt(name, value ? 1 : 0, true);
    return this;
  }

  @Override
  public ObjectWriter add(FieldName name, Object value) throws IOException {
    writeObject(name, value, true);
    return this;
  }

  public final void writeObject(FieldName name, Object value, boolean skipDefault) throws IOException {
    // Null is dropped whatever skipDefault says, including null elements inside collections.
    if (value == null) {
      return;
    }
    if (value instanceof CharSequence) {
      CharSequence charSequence = (CharSequence) value;
      if (skipDefault && charSequence.length() == 0) {
        return;
      }

      // For example, tag 1 gives key 0x0A, then the UTF-8 byte length, then the bytes.
      writeVarint32((getFieldTag(name) << 3) | 2); // wire type = 2 <length-delimited>

      byte[] bytes = charSequence.toString().getBytes(UTF_8);
      writeVarint32(bytes.length);
      output.write(bytes);

    } else if (value instanceof Collection) {
      // Every element is written under the collection's own tag with skipDefault false, so zeros
      // and empty strings in a list are kept; a nested collection is flattened under the same tag.
      for (Object element : (Collection) value) {
        writeObject(name, element, false);
      }
    } else if (value instanceof Map) {
      // Each entry becomes its own nested message under the map's tag; with skipDefault false, an
      // entry whose encoding is empty is still written with length 0.
      for (Map.Entry entry : ((Map<?, ?>) value).entrySet()) {
        writeNested(MAP_ENTRY_ENCODER, name, entry, false);
      }
    } else if (value instanceof Double) {
      writeDouble(name, (double) value, skipDefault);
    } else if (value instanceof Float) {
      float val = (Float) value;
      // Float uses wire type 5 and 4 little-endian bytes.
      if (!skipDefault || val != 0) {
        writeVarint32((getFieldTag(name) << 3) | 5);
        byte[] result = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(val).array();
        output.write(result);
      }
    } else if (value instanceof Number) {
      // Any other Number is widened with longValue and written as a wire-type-0 varint, the same
      // as add(long).
      long val = ((Number) value).longValue();
      if (!skipDefault || val != 0) {
        Annotation annotation = (Annotation) name.attributes.get(Protobuf.class);
        if (annotation != null) {
          writeVarint32((((ProtobufConfig) annotation).tag << 3) | 0);
          writeVarint64(val);
        } else {
          throw new SerializationException("Field has no @Protobuf config");
        }
      }
    } else if (value instanceof Boolean) {
      writeInt(name, (boolean) value ? 1 : 0, skipDefault);
    } else if (value instanceof byte[]) {
      byte[] bytes = (byte[]) value;
      if (skipDefault && bytes.length == 0) {
        return;
      }

      writeVarint32((getFieldTag(name) << 3) | 2); // wire type = 2 <length-delimited>
      writeVarint32(bytes.length);
      output.write(bytes);
    } else {
      // Lookups use the exact runtime class, so a subclass of a registered type does not match.
      Class clazz = value.getClass();
      ObjectSerializer objectEncoder = (ObjectSerializer) this.objectEncoders.get(clazz);
      if (objectEncoder != null) {
        writeNested(objectEncoder, name, value, skipDefault);
        return;
      }
      clazz = value.getClass();
      Serializer valueEncoder = (TypeAdapter) this.valueEncoders.get(clazz);
      if (valueEncoder != null) {
        // The value encoder writes through the shared context, which carries this field and the
        // caller's skipDefault.
        EncodingContext context = this.contextEncoder;
        context.inline = false;
        context.field = name;
        context.skipDefault = skipDefault;
        valueEncoder.serialize(value, context);
        return;
      } else {
        // Both branches pass skipDefault true whatever the caller passed, so a proto value or
        // ordinal of 0 is never written.
        if (value instanceof EventItem) {
          writeInt(name, ((EventItem) value).getProtoValue(), true);
        } else if (value instanceof Enum) {
          writeInt(name, ((Enum) value).ordinal(), true);
        } else {
          writeNested(fallbackEncoder, name, value, skipDefault);
        }
      }
    }
  }

  /**
   * Writes the value as a length-delimited nested message. The serializer runs twice, so it must
   * produce the same bytes both times or the length prefix will not match the content.
   */
  public final void writeNested(ObjectSerializer objectEncoder,
      FieldName name,
      Object value,
      boolean skipDefault)
      throws IOException {
    long size;
    // First pass only counts the encoded bytes to get the length prefix.
    try (CountingOutputStream countingStream = new CountingOutputStream()) {
      countingStream.byteCount = 0L;
      OutputStream originalOutput = this.output;
      this.output = countingStream;
      try {
        objectEncoder.serialize(value, this);
      } finally {
        // Restoring in finally keeps later writes from landing in the counter when the serializer
        // throws.
        this.output = originalOutput;
      }
      size = countingStream.byteCount;
    }
    // An empty nested message is left out only when skipDefault is set.
    if (skipDefault && size == 0) {
      return;
    }

    writeVarint32(
        (getFieldTag(name) << 3) | 2); // tag=fieldNumber; wire type=2 <length-delimited>
    writeVarint64(size); // length prefix
    objectEncoder.serialize(value, this);
  }

  /**
   * For example, 300 is written as 0xAC 0x02: the low seven bits 0x2C with the high bit set, then
   * 300 >>> 7 = 2.
   */
  public final void writeVarint32(int unsignedValue) throws IOException {
    // Varint: 7 data bits per byte, lowest group first; the high bit is set while more bytes follow.
    while ((unsignedValue & ~0x7f) != 0) {
      output.write((unsignedValue & 0x7f) | 0x80);
      unsignedValue >>>= 7;
    }
    output.write(unsignedValue & 0x7f);
  }

  /**
   * Same scheme as writeVarint32 on 64 bits; the unsigned shift means a negative value always
   * takes ten bytes.
   */
  public final void writeVarint64(long unsignedValue) throws IOException {
    while ((unsignedValue & ~0x7fL) != 0) {
      output.write(((int) unsignedValue & 0x7f) | 0x80);
      unsignedValue >>>= 7;
    }
    output.write(((int) unsignedValue & 0x7f));
  }
}
