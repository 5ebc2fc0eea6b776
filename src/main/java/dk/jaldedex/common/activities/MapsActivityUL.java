/*
 * Shows a race on a map and in a list: the route line, start and finish point markers, and label
 * markers built from the tracker's entries, with one spinner to pick a route and another to pick a
 * participant. onCreate reads the event configuration and the intent extras, picks the first route
 * and fills both spinners. initMap asks for the map, and j then draws everything through reloadMap
 * and starts a loader whose result arrives in s. s swaps in the new RaceTracker, rebuilds the
 * participant spinner, and calls refreshData and scheduleRefresh; on finish the timer calls
 * checkNetworkAndLoad, which restarts the loader and so closes the cycle. routeData, currentGroup,
 * currentRoute, resultsData and selectedParticipant are state that the spinner handler changes and
 * the drawing methods read, and map must be set before any drawing method runs.
 */
package dk.jaldedex.common.activities;

import F1.i_2;
import F1.j_2;

import I1.m_2;

import I5.r_2;

import a2.h;

import app.model.Event2;
import app.model.Event3;
import app.model.EventInfo;
import app.model.Lap;
import app.model.Annotation2;
import app.model.Participant;
import app.model.RaceTracker;
import app.model.ResultsLoader;
import app.model.WorkoutSummary;
import app.ui.NavigationActivity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import c2.k_2;
import c2.l_2;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.jaldedex.common.R;
import dk.jaldedex.common.adapters.TrackerListAdapterUL;
import dk.jaldedex.common.data.App;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Serves as the map-ready target for initMap, as the loader callback through q, l and s, and as
 * the listener for both spinners; onItemSelected tells the spinners apart by view id.
 */
public class MapsActivityUL extends NavigationActivity implements a2.d_2, l0.a_2.a_3, AdapterView.OnItemSelectedListener {
    /**
     * Stays null until j runs; initMap does its setup only while this is null, so calling initMap
     * again from onResume does nothing once the map is set.
     */
    public a2.b_2 map;
    public Event2 app;
    public TrackerListAdapterUL trackerAdapter;
    public StickyListHeadersListView trackerList;
    /**
     * Bit flags passed to loadAnnotations; onCreate sets 38 and onKmButtonClick flips the bit with
     * value 2.
     */
    public int distanceUnitMode;
    /**
     * 0 while the list container is shown and 1 while the map container is shown, as switched by
     * onOptionsItemSelected.
     */
    public int viewMode = 0;
    public MenuItem toggleItem = null;
    public EventInfo routeData = null;
    public RaceTracker resultsData = null;
    public Participant participant = null;
    public CountDownTimer refreshTimer = null;
    /**
     * Indexed like the annotation list passed to updatePointMarkers, so an update in place can
     * match handles to annotations by position.
     */
    public k_2[] pointMarkers = null;
    /**
     * Filled from index 0 with only the annotations that got an icon, so slots after the last
     * created handle stay null, and every loop over it skips nulls.
     */
    public k_2[] labelMarkers = null;
    /**
     * Set while label markers are built when a handle's b() equals the selected participant's full
     * name; refreshSelection calls i() on it after moving the camera.
     */
    public k_2 selectedMarker = null;

    /**
     * Holds every lap with at least one entry, in the same order as the category spinner's rows,
     * so a spinner position can be used directly as an index here.
     */
    public ArrayList routes = null;
    public Event3 currentGroup = null;
    public Lap currentRoute = null;
    public Participant selectedParticipant = null;
    public Spinner categorySpinner = null;
    public Spinner participantSpinner = null;
    /**
     * categoryIndex and participantIndex mirror the current spinner positions so that
     * onItemSelected can ignore callbacks for the position already held, including the ones that
     * follow a setSelection call from code.
     */
    public int categoryIndex = 0;
    public int participantIndex = 0;

    /**
     * Replaces any running timer with a new one lasting the configured timeout plus 500 ms, or
     * leaves no timer at all when the timeout is zero or less or the event is not active.
     */
    public final void scheduleRefresh() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = null;

        int refreshTime = app.settings.getTimeout(false);

        if (refreshTime > 0 && app.isActiveOn("")) {
            // A CountDownTimer calls onTick once right at start; with the extra 500 ms that first
            // tick sees a remaining time above the timeout and skips refreshData. With a timeout
            // of 10000, the total is 10500 and the first tick reports about 10500, which is not
            // below 10000.
            refreshTime += 500;
            refreshTimer = new CountDownTimer(refreshTime, app.settings.ackMs) {
                public void onFinish() {
                    // Ends each cycle by loading fresh results; s, or the no-network branch, then
                    // calls this method again to start the next one.
                    checkNetworkAndLoad();
                }

                public void onTick(long millisUntilFinished) {
                    if (millisUntilFinished < app.settings.getTimeout(false))
                        refreshData();
                }
            };
            refreshTimer.start();
        }
    }

    @Override
    public final void j(a2.b_2 googleMap) {
        map = googleMap;

        l_2 opRoute = new l_2();
        opRoute.n = new LatLng(0, 0);
        opRoute.o = "Marker";
        map.c(opRoute);

        reloadMap(true);

        l0.a_2.a(this).e(0, null, this);
    }

    /**
     * Decodes the drawable, copies it into a mutable ARGB_8888 bitmap and draws white bold text 10
     * dp high, centred on a point that depends on type. Type 2 draws at (11 dp, 15 dp) and type 4
     * at (28 dp, 13 dp), while any other type returns the plain icon.
     */
    public final a2.a_2 createMarkerIcon(int resId, int type, String text) {
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);

        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(dpToPx(10));

        // Cuts the text to at most 10 characters, so "Start of race" becomes "Start of r"; a null
        // text would throw here.
        text = text.substring(0, Math.min(10, text.length()));

        Canvas canvas = new Canvas(bitmap);
        if (type == 2) {
            canvas.drawText(text, dpToPx(11), dpToPx(15), paint);
        } else if (type == 4) {
            canvas.drawText(text, dpToPx(28), dpToPx(13), paint);
        }

        return L4.c_2.l(bitmap);
    }

    /**
     * An empty list changes nothing and leaves any existing handles alone. If the list has grown
     * past the array, e() is called on every stored handle and the array is rebuilt; otherwise
     * each stored handle takes the location and description of the annotation at the same index.
     */
    public final void updatePointMarkers(ArrayList data) {
        if (data.size() > 0) {
            if (pointMarkers != null && data.size() > pointMarkers.length) {
                for (k_2 m : pointMarkers) {
                    m.e();
                }
                pointMarkers = null;
            }

            if (pointMarkers == null) {
                // Only types 4 and 2 get a handle, so the slot of any other annotation type stays
                // null.
                pointMarkers = new k_2[data.size()];

                for (int i = 0; i < data.size(); i++) {

                    Annotation2 marker = (Annotation2) data.get(i);

                    a2.a_2 bm = null;
                    switch (marker.type) {
                        case 4:
                            bm = createMarkerIcon(R.drawable.start_50, marker.type, marker.name);
                            break;
                        case 2:
                            bm = createMarkerIcon(R.drawable.finish_50, marker.type, marker.name);
                            break;
                        default:
                            break;
                    }

                    switch (marker.type) {
                        // Type 4 gets the annotation's name as its title and the start icon.
                        case 4: {
                            l_2 options = new l_2();
                            options.e(marker.location);
                            options.o = marker.name;
                            options.q = bm;
                            pointMarkers[i] = map.c(options);
                            break;
                        }
                        // Type 2 gets no title, the finish icon, and r and s both set to 0.5.
                        case 2: {
                            l_2 options = new l_2();
                            options.e(marker.location);
                            options.r = 0.5F;
                            options.s = 0.5F;
                            options.q = bm;
                            pointMarkers[i] = map.c(options);
                            break;
                        }
                        default:
                            break;
                    }
                }
            } else {
                // Walks only the first data.size() slots, so when the list has shrunk, the handles
                // past its end keep their last state.
                for (int i = 0; i < data.size(); i++) {
                    Annotation2 a = (Annotation2) data.get(i);

                    LatLng location = a.location;
                    String title = a.description;

                    k_2 m = pointMarkers[i];

                    m.f(location);
                    m.g(title);

                    if (m.d()) {
                        m.c();
                        m.i();
                    }
                }
            }
        }
    }

    /**
     * Builds handles only for annotations of type 32, each with a running-figure icon showing its
     * code. Like updatePointMarkers, it rebuilds when the list outgrows the array and otherwise
     * updates in place, but it matches handles to annotations by name rather than by index. An
     * empty list calls e() on all handles and drops the array.
     */
    public final void updateLabelMarkers(ArrayList data) throws IOException {
        if (data.size() > 0) {
            if (labelMarkers != null && data.size() > labelMarkers.length) {
                for (k_2 m : labelMarkers) {
                    if (m != null)
                        m.e();
                }
                labelMarkers = null;
            }
            // Cleared on every non-empty call, and only the rebuild branch sets it again, so
            // refreshSelection calls reloadMap first, which empties labelMarkers and forces a
            // rebuild.
            selectedMarker = null;
            if (labelMarkers == null) {
                labelMarkers = new k_2[data.size()];
                int labelNumber = 0;
                a2.a_2 bm = null;

                for (int i = 0; i < data.size(); i++) {
                    Annotation2 marker = (Annotation2) data.get(i);
                    bm = null;

                    if (marker.type == 32) {
                        String lapNumber = marker.code;
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_run_50
                        ).copy(Bitmap.Config.ARGB_8888, true);

                        Paint paint = new Paint();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(Color.BLACK);
                        paint.setTextAlign(Paint.Align.CENTER);
                        paint.setAntiAlias(true);
                        paint.setTypeface(Typeface.DEFAULT_BOLD);
                        paint.setTextSize(dpToPx(10));

                        Canvas canvas = new Canvas(bitmap);
                        // Draws the code in black at (18 dp, 12 dp) of the icon; it is not cut to
                        // a length the way createMarkerIcon cuts its text.
                        canvas.drawText(lapNumber, dpToPx(18), dpToPx(12), paint);

                        bm = L4.c_2.l(bitmap);
                    }

                    if (bm != null) {
                        l_2 options = new l_2();
                        options.n = marker.location;
                        options.o = marker.name;
                        options.p = marker.description;
                        options.q = bm;
                        k_2 nm = map.c(options);

                        // labelNumber moves forward only when a handle is made, so the array is
                        // packed from index 0 no matter where the type 32 annotations sit in the
                        // list.
                        labelMarkers[labelNumber] = nm;

                        labelNumber++;

                        if (selectedParticipant != null && nm.b().equals(selectedParticipant.getFullName()))
                            selectedMarker = nm;
                    }
                }
            } else {
                // For each stored handle, the first annotation whose name equals b() supplies the
                // new location and description.
                for (k_2 m : labelMarkers) {
                    if (m == null)
                        continue;
                    boolean found = false;
                    for (int i = 0; i < data.size(); i++) {
                        Annotation2 a = (Annotation2) data.get(i);

                        if (!a.name.equals(m.b()))
                            continue;

                        LatLng location = a.location;

                        m.f(a.location);
                        m.g(a.description);

                        if (m.d()) {
                            m.c();
                            m.i();
                        }
                        found = true;
                        break;
                    }
                    // markers without a matching entry are removed
                    if (!found)
                        m.e();
                }
            }
        } else {
            if (labelMarkers != null) {
                for (k_2 m : labelMarkers) {
                    if (m != null)
                        m.e();
                }
                labelMarkers = null;
            }
        }
    }

    /**
     * Emptying both marker arrays forces the two update methods into their rebuild branches after
     * the clear. Any exception, including a RemoteException wrapped in r_2, is only printed, so a
     * failure partway through leaves the later layers undrawn. fromScratch is passed to drawRoute
     * and decides whether the camera is fitted to the route.
     */
    public final void reloadMap(boolean fromScratch) {

        pointMarkers = null;
        labelMarkers = null;
        try {
            try {
                map.a.clear();
            } catch (RemoteException e) {
                throw new r_2(e);
            }

            // Four settings calls are made, each through a freshly fetched map.g(), and each wraps
            // a RemoteException in r_2 so that the outer catch handles it.
            A2.b_2 uiSettings = map.g();
            try {
                ((b2.d_2) uiSettings.n).a1(false);
            } catch (RemoteException e) {
                throw new r_2(e);
            }
            uiSettings = map.g();
            try {
                ((b2.d_2) uiSettings.n).c0();
            } catch (RemoteException e) {
                throw new r_2(e);
            }

            uiSettings = map.g();
            try {
                ((b2.d_2) uiSettings.n).M();
            } catch (RemoteException e) {
                throw new r_2(e);
            }

            uiSettings = map.g();
            try {
                ((b2.d_2) uiSettings.n).V0(true);
            } catch (RemoteException e) {
                throw new r_2(e);
            }

            drawRoute(fromScratch);

            // Point annotations depend on distanceUnitMode, which is why onKmButtonClick reloads
            // the map; label annotations come from the current group, the current route and the
            // results.
            updatePointMarkers(routeData.loadAnnotations(distanceUnitMode, 0));

            updateLabelMarkers(routeData.collectEntries(currentGroup, currentRoute, resultsData));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws nothing unless the route has at least two points. The line is 3 dp wide in the dark
     * blue colour, and filled circles of the same colour mark the first and last points. With
     * fitCameraBounds set, the camera is fitted to the route's bounds widened by 5% of the span on
     * each side, plus 20 dp passed along with the bounds.
     */
    public final void drawRoute(boolean fitCameraBounds) {

        int lineColor = getResources().getColor(R.color.colorDarkBlue);
        int markerColor = lineColor;

        ArrayList points = routeData.points;

        c2.o_2 ro = new c2.o_2();
        ro.o = dpToPx(3);
        ro.p = lineColor;

        // Every route point is also added to this builder, so the bounds built from it enclose the
        // whole line.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (points != null && points.size() > 1) {

            for (int i = 0; i < points.size(); i++) {
                LatLng ll = (LatLng) points.get(i);
                m_2.j(ro.n, "point must not be null.");
                ro.n.add(ll);
                builder.include(ll);
            }
            map.d(ro);
            if (fitCameraBounds) {
                boolean boundsOk = true;

                LatLngBounds bounds = null;

                try {
                    bounds = builder.build();
                } catch (IllegalStateException ex) {
                    boundsOk = false;
                }

                if (boundsOk) {
                    boundsOk = false;
                    try {
                        // expand bounds
                        double NEpointLatitude = bounds.northeast.latitude + (bounds.northeast.latitude - bounds.southwest.latitude) * 0.05f;
                        double NEpointLongitude = bounds.northeast.longitude + (bounds.northeast.longitude - bounds.southwest.longitude) * 0.05f;
                        LatLng NEpoint = new LatLng(NEpointLatitude, NEpointLongitude);

                        double SWpointLatitude = bounds.southwest.latitude - (bounds.northeast.latitude - bounds.southwest.latitude) * 0.05f;
                        double SWpointLongitude = bounds.southwest.longitude - (bounds.northeast.longitude - bounds.southwest.longitude) * 0.05f;
                        LatLng SWpoint = new LatLng(SWpointLatitude, SWpointLongitude);

                        builder.include(NEpoint);
                        builder.include(SWpoint);
                        LatLngBounds b = builder.build();

                        a2.a_2 cameraBounds = O1.a_2.w(b, dpToPx(20));

                        map.h(cameraBounds);
                        boundsOk = true;
                    } catch (IllegalStateException ex) {
                    }
                }

                // If the bounds could not be built or the camera call threw IllegalStateException,
                // an anonymous callback is handed to map.i; it reruns reloadMap(true) and then
                // passes null to map.i, so it fires at most once for each failure.
                if (!boundsOk) {
                    map.i(new a2.b_2.a_2() {
                                @Override
                                public void a() {
                                    reloadMap(true);
                                    map.i(null);
                                }
                            });
                }
            }

            LatLng start = (LatLng) points.get(0);

            c2.d_2 startCircle = new c2.d_2();
            m_2.j(start, "center must not be null.");
            startCircle.n = start;
            startCircle.o = 6.0;
            startCircle.q = markerColor;
            startCircle.p = 6.0F;
            startCircle.r = markerColor;
            map.a(startCircle);

            LatLng end = (LatLng) points.get(points.size() - 1);

            c2.d_2 endCircle = new c2.d_2();
            m_2.j(end, "center must not be null.");
            endCircle.n = end;
            endCircle.o = 6.0;
            endCircle.q = markerColor;
            endCircle.p = 6.0F;
            endCircle.r = markerColor;
            map.a(endCircle);
        }
    }


    /**
     * Scales by the display density and truncates after adding 0.75, so 10 dp at density 2.0 gives
     * 20.75, which becomes 20 px, and at density 1.5 it gives 15.75, which becomes 15 px.
     */
    public final int dpToPx(int dp) {
        float scale = getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.75f);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupToolbarLayout(R.layout.activity_map);
        setTitle(R.string.title_activity_map);

        // A failure while reading the configuration or the extras, or inside initMap, closes the
        // activity before any spinner is set up.
        try {

            app = App.eventConfig;

            routeData = app.ticketPlan;
            if (routeData == null) {
                routeData = new EventInfo();
            }

            Intent intent = getIntent();
            resultsData = intent.getParcelableExtra("dk.jaldedex.extra_results_data");
            participant = intent.getParcelableExtra("dk.jaldedex.extra_participant_data");

            if (resultsData == null) {
                resultsData = new RaceTracker(app, false, false);
            }
            initMap();
        } catch (Exception ex) {
            finish();
            return;
        }

        // 38 has the bit with value 2 set, so the first tap on the km button clears it (38 ^ 2 =
        // 36) and turns the button black.
        distanceUnitMode = 38;

        // all routes of all groups that have entries
        ArrayList allRoutes = new ArrayList<>();
        Iterator iterator = app.sessions.iterator();
        while (iterator.hasNext()) {
            for (Lap route : (ArrayList<Lap>) ((Event3) iterator.next()).laps) {
                if (route.getEntryCount() > 0)
                    allRoutes.add(route);
            }
        }
        routes = allRoutes;
        // With results available, the first entry decides the starting group and lap, the lap
        // being found by the entry's distance; otherwise the first lap in routes is used, which
        // throws if no lap has entries.
        if (resultsData != null && resultsData.entries.size() > 0) {
            Participant e = resultsData.entries.get(0);
            currentGroup = app.findSession(e.fieldB);
            currentRoute = currentGroup.findLapByTime(e.result.getDistance());
            categoryIndex = routes.indexOf(currentRoute);
            routeData = currentRoute.timing;
        } else {
            currentRoute = (Lap) (routes.get(0));
            currentGroup = currentRoute.event;
            routeData = currentRoute.timing;
        }

        categorySpinner = (Spinner) findViewById(R.id.category_spinner);
        ArrayList r = app.sessions;

        ArrayList spinnerArray = new ArrayList();
        // Walks the sessions in the same order and with the same entry-count filter that built
        // routes, so spinner row i matches routes.get(i). A group with several laps adds one row
        // per lap, prefixed with its location when there is more than one session, and a
        // single-lap group adds just its location.
        for (int i = 0; i < r.size(); i++) {
            Event3 g = (Event3) r.get(i);
            if (g.laps.size() > 1) {
                for (int j = 0; j < g.laps.size(); j++) {
                    Lap ci = (Lap) g.laps.get(j);
                    if (ci.getEntryCount() <= 0)
                        continue;
                    if (r.size() > 1) {
                        spinnerArray.add(g.location + " - " + ci.category);
                    } else {
                        spinnerArray.add(ci.category);
                    }
                }
            } else if (g.laps.size() == 1 && ((Lap) g.laps.get(0)).getEntryCount() > 0) {
                spinnerArray.add(g.location);
            }
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, R.layout.custom_spinner, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.custom_spinner_item);
        categorySpinner.setAdapter(spinnerArrayAdapter);
        categorySpinner.setOnItemSelectedListener(this);

        // Position 0 is already the default, so a selection is set only for a later route; the
        // callback that follows matches categoryIndex and is ignored.
        if (categoryIndex > 0)
            categorySpinner.setSelection(categoryIndex);

        participantSpinner = (Spinner) findViewById(R.id.participant_spinner);

        ArrayList spinnerArray1 = resultsData.getLabels();
        ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(this, R.layout.custom_spinner, spinnerArray1);
        spinnerArrayAdapter1.setDropDownViewResource(R.layout.custom_spinner_item);
        participantSpinner.setAdapter(spinnerArrayAdapter1);
        participantSpinner.setOnItemSelectedListener(this);
        // Position 0 stands for no participant in onItemSelected, so a count of 2 means exactly
        // one participant row; that participant is selected and the route spinner is locked.
        if (participant != null && spinnerArrayAdapter1.getCount() == 2) {
            participantIndex = 1;
            selectedParticipant = participant;
            participantSpinner.setSelection(1);
            categorySpinner.setEnabled(false);
        }

        trackerList = (StickyListHeadersListView) findViewById(R.id.tracker_list_view);
        View emptyView = findViewById(R.id.empty_list);
        trackerList.setEmptyView(emptyView);

        trackerAdapter = new TrackerListAdapterUL(this, resultsData);
        trackerList.setAdapter(trackerAdapter);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_map, menu);
        toggleItem = menu.findItem(R.id.action_toggle);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if(parent.getId() == R.id.category_spinner) {

            if (position != categoryIndex) {
                categoryIndex = position;
                currentRoute = (Lap) (routes.get(position));
                currentGroup = currentRoute.event;

                routeData = currentRoute.timing;
                selectedParticipant = null;
                participantIndex = 0;
                participantSpinner.setSelection(0);
                refreshSelection(true);
            }
        } else if(parent.getId() == R.id.participant_spinner) {
            if (position == participantIndex)
                return;
            participantIndex = position;

            if (position == 0) {
                selectedParticipant = null;
            } else {
                String key = (String) (resultsData.getLabels().get(position));
                Iterator<Participant> iterator = resultsData.entries.iterator();
                while (iterator.hasNext()) {
                    Participant participant = iterator.next();
                    // The key has to be built in the same "number - name" form as the entries
                    // returned by getLabels, or no participant will match.
                    String pkey = participant.getBib() + " - " + participant.getFullName();
                    if (pkey.equals(key)) {
                        selectedParticipant = participant;
                        currentGroup = app.findSession(selectedParticipant.fieldB);
                        // A result in state 4 is looked up as distance 0 rather than by its
                        // reported distance.
                        int cc = selectedParticipant.result.getState() == 4 ? 0 : selectedParticipant.result.getDistance();
                        currentRoute = currentGroup.findLapByTime(cc);
                        categoryIndex = routes.indexOf(currentRoute);
                        routeData = currentRoute.timing;
                        categorySpinner.setSelection(categoryIndex);
                        break;
                    }
                }
            }
            refreshSelection(true);
        }
    }

    /**
     * Flips the bit with value 2 and colours the button yellow while it is set; reloadMap(false)
     * redraws the markers with the new mode and keeps the camera where it is.
     */
    public void onKmButtonClick(View v) {
        Button b = (Button) v;
        // toggle the kilometre flag
        distanceUnitMode = distanceUnitMode ^ 2;
        if ((distanceUnitMode & 2) > 0) {
            b.setTextColor(getResources().getColor(R.color.colorYellow));
        } else {
            b.setTextColor(getResources().getColor(R.color.colorBlack));
        }

        reloadMap(false);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.slide_fight_to_right, R.anim.slide_stay_right);
            return true;
        }

        if (id == R.id.action_toggle) {
            // Each tap swaps the visible container and sets the menu title to name the view that
            // the next tap will show.
            if (viewMode == 1) {
                viewMode = 0;
                toggleItem.setTitle(R.string.action_map);
                findViewById(R.id.list_container).setVisibility(View.VISIBLE);
                findViewById(R.id.map_container).setVisibility(View.INVISIBLE);
            } else {
                viewMode = 1;
                toggleItem.setTitle(R.string.action_list);
                findViewById(R.id.map_container).setVisibility(View.VISIBLE);
                findViewById(R.id.list_container).setVisibility(View.INVISIBLE);
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public final void onRestart() {
        super.onRestart();
        Log.d("DEBUG", "onRestart");

        // After a restart, the markers are redrawn from the current results right away and a fresh
        // load is then started, which also schedules the next refresh.
        refreshData();
        checkNetworkAndLoad();
    }

    @Override
    public final void onResume() {
        super.onResume();
        Log.d("DEBUG", "onResume");
        initMap();
    }

    @Override
    public final void onStop() {
        super.onStop();
        Log.d("DEBUG", "onStop");
        // Cancelling here stops timer-driven refreshes and reloads while the activity is not
        // visible; onRestart starts the cycle again.
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = null;
    }

    /**
     * Refreshes the tracker in place, reloads the list from it and updates the label markers in
     * place. When a participant is selected, it then moves the camera to that participant's
     * position.
     */
    public final void refreshData() {
        if (resultsData != null) {
            resultsData.refresh(false);
            trackerAdapter.reload(resultsData);

            try {
                updateLabelMarkers(routeData.collectEntries(currentGroup, currentRoute, resultsData));
                if (selectedParticipant != null) {
                    WorkoutSummary stats = selectedParticipant.result;
                    // The camera follows the selected participant only once it has 3 or more GPS
                    // points, and the current zoom is kept.
                    if (stats.splits != null && stats.splits.tagsB.size() >= 3) {
                        a2.a_2 cameraPosition = O1.a_2.x(stats.settings.position, map.f().zoom);

                        map.e(cameraPosition);
                    }
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }


    @Override
    public final m0.b_2 q(int id) {
        return new ResultsLoader(this, app, participant, 32L, false);
    }

    /**
     * With a network, it compares the installed version code with settings.limit; if the lookup
     * fails, 100 is used. Below the limit it only shows an alert and schedules nothing, so the
     * refresh cycle stops; otherwise it restarts loader 0, whose result arrives in s. Without a
     * network it shows an alert and schedules another try.
     */
    public final void checkNetworkAndLoad() {
        if (isNetworkAvailable()) {
            int versionCode = 100;
            try {
                versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }

            if (versionCode < app.settings.limit) {
                showAlert(R.string.app_wrong_version_title, R.string.app_wrong_version_message, "app_wrong_version");
            } else {
                l0.a_2.a(this).f(0, null, this);
            }
        } else {
            showAlert(R.string.app_no_network_title, R.string.app_no_network_message, "app_no_network_alert");
            scheduleRefresh();
        }
    }

    /**
     * With a participant selected, it redraws without refitting, centres on the participant's last
     * position at zoom 14 and calls i() on the matching handle. Without one, it redraws and fits
     * the camera to the route. reload also starts a fresh load.
     */
    public final void refreshSelection(boolean reload) {
        if (selectedParticipant != null) {
            reloadMap(false);
            LatLng location = selectedParticipant.result.settings.position;
            if (location != null) {
                a2.a_2 cameraPosition = O1.a_2.x(location, 14.0F);

                map.e(cameraPosition);
                if (selectedMarker != null)
                    selectedMarker.i();
            }
        } else {
            reloadMap(true);
        }
        if (reload) {
            checkNetworkAndLoad();
        }
    }

    @Override
    public final void l(m0.b_2 loader) {
    }

    @Override
    public final void s(m0.b_2 loader, Object data) {
        RaceTracker o = (RaceTracker) data;
        if (o != null && o.entries.size() > 0) {
            resultsData = o;

            trackerAdapter.reload(resultsData);
            ArrayList spinnerArray1 = resultsData.getLabels();

            // A new adapter is made when the number of labels changed; otherwise the existing one
            // is cleared and refilled with the new labels.
            if (spinnerArray1.size() != participantSpinner.getAdapter().getCount()) {
                ArrayAdapter<String> spinnerArrayAdapter1 = new ArrayAdapter<String>(MapsActivityUL.this, R.layout.custom_spinner, spinnerArray1);
                spinnerArrayAdapter1.setDropDownViewResource(R.layout.custom_spinner_item);
                participantSpinner.setAdapter(spinnerArrayAdapter1);

            } else {
                ArrayAdapter<String> spinnerArrayAdapter1 = (ArrayAdapter<String>) participantSpinner.getAdapter();
                spinnerArrayAdapter1.clear();
                spinnerArrayAdapter1.addAll(spinnerArray1);
            }

            if (selectedParticipant != null) {
                // indexOf gives -1 when the participant is gone, which makes the index 0 and
                // clears the selection; otherwise the spinner position is one more than the entry
                // index (entry 2 is position 3), because position 0 means no participant.
                int index = resultsData.indexOf(selectedParticipant);
                participantIndex = index + 1;
                if (participantIndex > 0) {
                    selectedParticipant = resultsData.entries.get(index);
                } else {
                    selectedParticipant = null;
                    participantSpinner.setSelection(0);
                }
            }
        }
        refreshData();

        scheduleRefresh();
    }

    /**
     * Does nothing once map is set. If the availability check returns anything but 0, it either
     * shows a dialog and returns, or shows a toast and closes the activity.
     */
    public final void initMap() {

        // Do a null check to confirm that we have not already instantiated the map.
        if (map == null) {
            int isAvailable = i_2.e;
            // If Google Play services is available
            isAvailable = j_2.b(this, 12451000);
            if (isAvailable == 0) {
                // Nothing to do...
            } else if (j_2.c(isAvailable)) {
                // Show the error dialog to let the user fix the error.
                int requestCode = 1;
                boolean showLink = false;
                if (isAvailable == 18) // SERVICE_UPDATING
                    showLink = true;
                else if (isAvailable == 1) // SERVICE_MISSING
                    showLink = j_2.d(this);
                // When showLink is set, the code passed to the dialog is replaced by 18.
                if (true == showLink)
                    isAvailable = 18;
                F1.e_2.d.c(this, isAvailable, requestCode, null).show();
                return;
            } else {
                showToast(R.string.no_google_maps_layers_support, Toast.LENGTH_SHORT);
                finish();
                return;
            }

            // Hands this activity on, either wrapped in h when the fragment's lifecycle delegate
            // exists or by adding it to fragmentDelegate.h; map stays null until j runs.
            MapFragment mapFragment = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
            m_2.e("getMapAsync must be called on the main thread.");
            a2.j_2 fragmentDelegate = mapFragment.n;
            P1.c_2 lifecycleDelegate = fragmentDelegate.a;
            if (lifecycleDelegate != null) {
                try {
                    ((a2.i_2) lifecycleDelegate).b.U0(new h(this, 0));
                } catch (RemoteException e) {
                    throw new r_2(e);
                }
            } else {
                // the map is requested once the fragment has been created
                fragmentDelegate.h.add(this);
            }
        }
    }
}
