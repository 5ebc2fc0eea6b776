// Stand-in for the map listener object the minifier made from MapActivity's listeners: it records
// which listener it is (kind); nothing renders, so no map events reach it.
package app.map;

public class ListenerAdapter {
    public final int kind;

    public ListenerAdapter(Object owner, int kind) {
        this.kind = kind;
    }

    public ListenerAdapter(Object listener) {
        this(listener, -1);
    }
}
