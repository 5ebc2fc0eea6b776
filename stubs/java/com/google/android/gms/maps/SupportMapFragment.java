// Stand-in for the Maps SDK's SupportMapFragment: shows a MapView and hands its map to ready-callbacks,
// posted on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.map.MapReadyCallback;

public class SupportMapFragment extends Fragment {
    public final maps.GoogleMapWrapper map = new maps.GoogleMapWrapper();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new MapView(inflater.getContext(), map);
    }

    public void getMapAsync(MapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new MapReadyCall(callback, map));
    }
}
