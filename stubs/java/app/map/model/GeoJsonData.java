// Stand-in for the Maps SDK's MapStyleOptions: the map style JSON.
package app.map.model;

public class GeoJsonData {
    public GeoJsonData(String json) {
    }
}
