// Stand-in for the Maps SDK's CameraUpdate/BitmapDescriptor under the name MapActivity uses (a2.a_2
// carries the value).
package app.map;

public class CameraUpdate extends a2.a_2 {
    /** An icon from an image handle; kind says what made the handle. */
    public CameraUpdate(ImageHandle handle, int kind) {
        super(handle, Float.NaN);
    }

    /** A camera target (LatLng with zoom, or NaN to keep it; bounds; position) or an icon source. */
    public CameraUpdate(Object value, float zoom) {
        super(value, zoom);
    }
}
