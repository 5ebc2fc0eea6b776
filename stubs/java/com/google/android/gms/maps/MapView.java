// Stand-in for the Maps SDK's MapView: the view the map fragments show. It draws no tiles; map is the
// map it shows, keeping what the code added.
package com.google.android.gms.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    public final maps.GoogleMapWrapper map;

    public MapView(Context context, maps.GoogleMapWrapper map) {
        super(context);
        this.map = map;
    }
}
