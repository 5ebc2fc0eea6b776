// Stand-in for the Maps SDK's wrapper around an OnMapReadyCallback handed to the map fragment's delegate.
package a2;

public class h {
    public final d_2 callback;

    public h(d_2 callback, int unused) {
        this.callback = callback;
    }
}
