// Stand-in for the Maps SDK's OnMapReadyCallback (minified name).
package a2;

public interface d_2 {
    void j(b_2 map);
}
