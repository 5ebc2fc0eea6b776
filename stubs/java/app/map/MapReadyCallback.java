// Stand-in for the Maps SDK's OnMapReadyCallback under the name MapActivity implements. Its subclasses
// override onMapReady under the map's three names; the defaults pass the call down to the next name,
// so each override runs once and MapActivity's runs last. The map fragment calls the maps.* form.
package app.map;

public interface MapReadyCallback {
    void onMapReady(GoogleMapWrapper map);

    default void onMapReady(a2.b_2 map) {
        onMapReady((GoogleMapWrapper) map);
    }

    default void onMapReady(maps.GoogleMapWrapper map) {
        onMapReady((a2.b_2) map);
    }
}
