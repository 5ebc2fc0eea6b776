package app.proto;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Marks a field's protobuf settings; FieldName attributes hold it as a ProtobufConfig (its tag). */
@Retention(RetentionPolicy.RUNTIME)
public @interface Protobuf {

    int tag();

    IntEncoding intEncoding() default IntEncoding.DEFAULT;

    /** How int fields are written; only plain varints are used. */
    enum IntEncoding {
        DEFAULT
    }
}
