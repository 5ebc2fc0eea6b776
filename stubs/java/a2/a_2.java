// Stand-in for the Maps SDK's CameraUpdate and BitmapDescriptor, which the minified code merges into
// one type. It carries what it was made from: a LatLng (with a zoom, or NaN to keep the zoom), a
// LatLngBounds or a CameraPosition for the camera; a Bitmap, a resource id or an image handle for an icon.
package a2;

public class a_2 {
    public final Object value;
    public final float zoom;

    public a_2(Object value, float zoom) {
        this.value = value;
        this.zoom = zoom;
    }
}
