/*
 * Callback that refreshes the owning map's route with flags true, false and false, then calls i on
 * its map with null.
 */
package app.ui;

public final class ReloadCallback implements a2.b_2.a_2 {
    public final MapActivity owner;

    public ReloadCallback(MapActivity mapActivity) {
        this.owner = mapActivity;
    }

    @Override
    public final void a() {
        MapActivity mapActivity = this.owner;
        mapActivity.refreshRoute(true, false, false);
        mapActivity.map.i(null);
    }
}
