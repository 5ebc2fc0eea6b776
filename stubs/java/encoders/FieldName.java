/* Stand-in for firebase-encoders' FieldDescriptor, under the renamed package the vendored app.proto code uses. */
package encoders;

import java.util.Map;

/** A field's name and its attributes by annotation class (e.g. its protobuf tag). */
public final class FieldName {
    public final String name;
    public final Map attributes;

    public FieldName(String name, Map attributes) {
        this.name = name;
        this.attributes = attributes;
    }
}
