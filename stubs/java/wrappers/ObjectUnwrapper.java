// Stand-in for Play services' ObjectWrapper.unwrap: the marker delegate hands out the tag itself.
package wrappers;

public class ObjectUnwrapper {
    public static Object unwrap(Object wrapped) {
        return wrapped;
    }
}
