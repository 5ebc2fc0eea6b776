// Stand-in for the Maps SDK's Marker under the name MapActivity uses. Every marker the map makes is
// one of these; the state is in c2.k_2 (the minified name) and maps.model.MapMarker.
package app.map.model;

public class Marker extends maps.model.MapMarker {
    public Marker(a2.b_2 map, c2.l_2 options) {
        super(map, options);
    }

    public void remove() {
        e();
    }

    public void hideInfoWindow() {
        c();
    }

    public boolean isInfoWindowShown() {
        return d();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSnippet(String snippet) {
        g(snippet);
    }

    public void setTag(Object tag) {
        h(tag);
    }
}
