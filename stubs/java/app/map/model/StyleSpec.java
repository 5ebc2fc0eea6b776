// Stand-in for a Maps SDK line-style value (colour and stamp) that MapActivity builds and drops.
package app.map.model;

public class StyleSpec {
    public final int color;

    public StyleSpec(int color, Object stamp) {
        this.color = color;
    }
}
