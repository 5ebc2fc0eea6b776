// Stand-in for the Maps SDK's GoogleMap under the name MapsActivity uses; the map fragments make maps
// of this, the most derived, class.
package maps;

public class GoogleMapWrapper extends app.map.GoogleMapWrapper {
}
