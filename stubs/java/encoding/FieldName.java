/* Stand-in for firebase-encoders' FieldDescriptor, under the renamed package the vendored json code uses. */
package encoding;

/** A field's name. */
public final class FieldName {
    public final String name;

    public FieldName(String name) {
        this.name = name;
    }
}
