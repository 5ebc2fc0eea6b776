// Stand-in for Play services' object wrapper (IObjectWrapper) around an icon image; value is what it wraps.
package app.map;

public class ImageHandle {
    public final Object value;

    public ImageHandle(Object value) {
        this.value = value;
    }
}
