// Stand-in for the Maps SDK's MapFragment (a framework fragment): shows a MapView; once its view exists
// its delegate n hands the map out, and callbacks queued before that get it then.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    public final a2.j_2 n = new a2.j_2();
    public final maps.GoogleMapWrapper map = new maps.GoogleMapWrapper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        n.a = new a2.i_2(map);
        Handler handler = new Handler(Looper.getMainLooper());
        for (a2.d_2 callback : n.h) {
            handler.post(new MapReadyCall(callback, map));
        }
        n.h.clear();
        return new MapView(inflater.getContext(), map);
    }
}
