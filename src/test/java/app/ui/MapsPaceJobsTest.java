/*
 * Robolectric tests drive the course map, the map chooser, the map's POI search and the pace
 * calculator as a user would, then check the model methods beneath them directly. Screens open
 * from the drawer or by intent, and AppDriver.settle runs pending work after a tap or typed text.
 * The map tests read markers, polylines, ground overlays and the camera from the activity's map
 * object. The pace tests read the three text fields and feed the slider through onProgressChanged.
 * The last tests build EventInfo, Annotation2, BitmaskEntry and RouteRange values by hand to check
 * the filter bits, the route and the search matching.
 */
package app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.hardware.Sensor;
import android.location.Location;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.map.model.Marker;
import app.model.Annotation2;
import app.model.BitmaskEntry;
import app.model.EventInfo;
import app.model.MapPin;
import app.model.RouteRange;
import dk.jaldedex.common.R;
import dk.jaldedex.common.activities.MapsActivity;
import dk.jaldedex.common.activities.PaceActivity;
import dk.jaldedex.common.adapters.PaceSplitAdapter;
import host.AppDriver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The course map, the map chooser, the map's POI search and the pace calculator. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MapsPaceJobsTest {

    /**
     * Runs before each test, so every test begins from the state AppDriver.newProcess sets up
     * rather than from where an earlier test left the screens.
     */
    @Before
    public void freshProcess() throws Exception {
        AppDriver.newProcess();
    }

    /** The drawer's course map opens on the whole course's route, POIs and overlay; the section switch shows the second half. */
    @Test
    public void courseMapShowsRoutePoisAndOverlayPerSection() throws Exception {
        MapsActivity map = (MapsActivity) AppDriver.fromDrawer("Course map");
        assertEquals(Arrays.asList("Water 5 km", "Water half way", "Timing 12 km", "30 km"), titles(map));
        assertEquals(1, map.map.polylines.size());
        assertEquals(6, map.map.polylines.get(0).points.size());
        assertEquals(1, map.map.groundOverlays.size());
        // The camera target's latitude must fall between 55.68 and 55.69, where the course lies,
        // so the map opened framed on the course.
        LatLng centre = map.map.camera.target;
        assertTrue(centre.toString(), centre.latitude > 55.68 && centre.latitude < 55.69);

        ((RadioGroup) map.findViewById(R.id.section_control)).getChildAt(2).performClick();
        // Child 2 of the section control is the second half: only two POIs remain, and the
        // polyline is three points ending at 55.6761, 12.5683, the point the whole route starts
        // from in withoutASectionTheRouteIsWhole.
        assertEquals(Arrays.asList("Water half way", "30 km"), titles(map));
        assertEquals(Arrays.asList(new LatLng(55.69, 12.575), new LatLng(55.685, 12.56), new LatLng(55.6761, 12.5683)),
            map.map.polylines.get(0).points);
    }

    /** My location, the compass heading and off; the marker filter hides a type and is kept for the next visit. */
    @Test
    public void locationButtonAndMarkerFilter() throws Exception {
        MapsActivity map = (MapsActivity) AppDriver.fromDrawer("Course map");
        // Fine location is granted before the first press, so that press can turn location on
        // without a permission prompt.
        shadowOf(map.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        map.findViewById(R.id.mylocation_button).performClick();
        map.locationCallback.a(new LocationResult(Collections.singletonList(fix(55.681, 12.571))));
        // The My Location marker must sit at the fix delivered just above.
        assertEquals(new LatLng(55.681, 12.571), marker(map, "My Location").getPosition());

        // A second press, with a rotation-vector sensor now present, switches from plain location
        // to following the compass heading.
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(map.sensorManager).addSensor(rotation);
        map.findViewById(R.id.mylocation_button).performClick();
        // The device turned to face east: a rotation of -90 degrees about the vertical axis.
        float half = (float) Math.sin(Math.PI / 4);
        shadowOf(map.sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(rotation, new float[] {0, 0, -half, half, 0}).build());
        // The main looper is advanced 1100 ms before the camera is read, so work posted with a
        // delay up to that long has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(new LatLng(55.681, 12.571), map.map.camera.target);
        // The 1.01 tolerance allows the heading taken from the quaternion to round a little either
        // side of 90.
        assertEquals(90, map.map.camera.bearing, 1.01);

        // The Markers button is found by content description; its dialog holds one row per filter
        // plus OK.
        button(map, "Markers").performClick();
        AppDriver.settle();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("Routes", "Water", "Timing", "Distance", "OK"), AppDriver.texts(dialog));
        ((View) AppDriver.findText(dialog, "Timing").getParent()).findViewById(R.id.checkBox).performClick();
        // Unticking Timing's row checkbox and confirming stores the choice in modeFlags, which the
        // reopened screen must match.
        AppDriver.findText(dialog, "OK").performClick();
        int chosen = map.modeFlags;
        // Timing 12 km is gone, while My Location, still on, comes last.
        assertEquals(Arrays.asList("Water 5 km", "Water half way", "30 km", "My Location"), titles(map));

        // A third press turns location off and the marker goes.
        map.findViewById(R.id.mylocation_button).performClick();
        assertNull(marker(map, "My Location"));

        // A new activity from a copy of the same intent must show the filter kept from the
        // previous visit, and no My Location marker.
        MapsActivity again = (MapsActivity) AppDriver.open(new Intent(map.getIntent()));
        assertEquals(Arrays.asList("Water 5 km", "Water half way", "30 km"), titles(again));
        assertEquals(chosen, again.modeFlags);
    }

    /** The chooser lists the event's maps (bundled ones too); a route map opens the course map, an image map the image. */
    @Test
    public void mapChooserOpensTheCourseMapOrTheImage() throws Exception {
        Activity chooser = AppDriver.fromDrawer("Maps");
        View list = chooser.getWindow().getDecorView();
        // The first text is the screen's title; the two map names follow in the chooser's order.
        assertEquals(Arrays.asList("Maps", "Marathon course", "Finish area"), AppDriver.texts(list));

        // tapRow taps the row and openNext opens what the tap started; the route map lands on
        // MapsActivity with the same four POIs as the drawer's course map.
        AppDriver.tapRow(list, "Marathon course");
        MapsActivity map = (MapsActivity) AppDriver.openNext(chooser);
        assertNotNull(AppDriver.findText(map.getWindow().getDecorView(), "Marathon course"));
        assertEquals(Arrays.asList("Water 5 km", "Water half way", "Timing 12 km", "30 km"), titles(map));

        // The image map opens ImageZoomActivity; here it shows the default drawable, identified by
        // the resource it was created from.
        AppDriver.tapRow(list, "Finish area");
        ImageZoomActivity image = (ImageZoomActivity) AppDriver.openNext(chooser);
        assertEquals(R.drawable.default_image, shadowOf(image.imageView.getDrawable()).getCreatedFromResId());

        // With no downloaded copy (a first start offline) the bundled maps are listed.
        chooser.deleteFile("map_data.xml");
        Activity offline = AppDriver.open(chooser.getIntent());
        assertEquals(Arrays.asList("Maps", "Marathon course", "Finish area"), AppDriver.texts(offline.getWindow().getDecorView()));
    }

    /** The map's search lists POIs and meeting points and narrows as one types; a pick centres the map on it. */
    @Test
    public void searchPicksAPoiAndTheMapCentresOnIt() throws Exception {
        MapsActivity map = (MapsActivity) AppDriver.fromDrawer("Course map");
        // The search is started for a result, so the pick comes back to the map through
        // returnResult below.
        shadowOf(map).clickMenuItem(R.id.action_search);
        MapSearchActivity search = (MapSearchActivity) AppDriver.open(shadowOf(map).getNextStartedActivityForResult().intent);
        assertEquals(Arrays.asList("Water 5 km", "Water half way", "Timing 12 km", "30 km", "Relay 1", "Relay 2"), names(search));

        // tim keeps only Timing 12 km, whose name has a word starting with it.
        search.searchEditText.setText("tim");
        AppDriver.settle();
        assertEquals(Collections.singletonList("Timing 12 km"), names(search));
        AppDriver.tapRow(search.getWindow().getDecorView(), "Timing 12 km");
        // Picking a row finishes the search at once.
        assertTrue(search.isFinishing());

        // returnResult hands the search's result back to the map, which must then show Timing's
        // info window and centre on it at zoom 17.
        AppDriver.returnResult(search, map);
        Marker timing = marker(map, "Timing 12 km");
        assertTrue(timing.isInfoWindowShown());
        assertEquals(timing.getPosition(), map.map.camera.target);
        assertEquals(17f, map.map.camera.zoom, 0f);
    }

    /** The calculator keeps the pace when the distance changes, follows the slider and lists the splits. */
    @Test
    public void paceCalculatorAndSplits() throws Exception {
        PaceActivity pace = (PaceActivity) AppDriver.fromDrawer("Pace calculator");
        assertEquals(Arrays.asList("50:00", "10.00", "5:00"), shown(pace));
        AppDriver.findText(pace.getWindow().getDecorView(), "Half").performClick();
        // Keeping the 5:00 pace over 21.097 km gives 21.097 × 300 = 6329.1 s, shown as 1:45:29.
        assertEquals(Arrays.asList("1:45:29", "21.097", "5:00"), shown(pace));

        // Tapping the pace field makes the slider drive the pace; dragged to its end it gives
        // 10:00, so the time becomes 21.097 × 600 = 12658.2 s, 3:30:58.
        pace.paceText.performClick();
        drag(pace.seekBar, 1f);
        assertEquals(Arrays.asList("3:30:58", "21.097", "10:00"), shown(pace));

        AppDriver.findText(pace.getWindow().getDecorView(), "Split times").performClick();
        Activity splits = AppDriver.openNext(pace);
        // The splits follow the 10:00 pace: 1 km at 10:00, 2 km at 20:00.
        assertTrue(AppDriver.texts(splits.getWindow().getDecorView()).containsAll(Arrays.asList("1 km", "10:00", "2 km", "20:00")));

        // The edit menu opens a time picker; once 09:30 is set, each row also shows a time of day,
        // so 1 km at 10:00 reads 09:40:00.
        shadowOf(splits).clickMenuItem(R.id.action_edit);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 30);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle();
        List<String> rows = AppDriver.texts(splits.getWindow().getDecorView());
        assertEquals(Arrays.asList("Start", "0:00", "09:30:00", "1 km", "10:00", "09:40:00"),
            rows.subList(rows.indexOf("Start"), rows.indexOf("Start") + 6));
    }

    /** The slider's steps: time in 10, 20 or 30 s by distance, distance in 100 m below the marathon; the others follow. */
    @Test
    public void paceSliderSnapsAndRecomputes() throws Exception {
        PaceActivity pace = (PaceActivity) AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), PaceActivity.class));
        // The slider first drives the time in seconds: 3013 lands on 3000, 50:00, and 10 km at
        // that time is 5:00.
        slide(pace, 3013);
        assertEquals(Arrays.asList("50:00", "10.00", "5:00"), shown(pace));
        AppDriver.findText(pace.getWindow().getDecorView(), "5K").performClick();
        // For 5 km, 1234 s lands on 1230, 20:30, and the pace follows: 1230 / 5 = 246 s, 4:06.
        slide(pace, 1234);
        assertEquals(Arrays.asList("20:30", "5.00", "4:06"), shown(pace));
        AppDriver.findText(pace.getWindow().getDecorView(), "Half").performClick();
        // For the half, 6329 lands on 6300, 1:45:00; 6300 / 21.097 ≈ 298.6 s per km shows as 4:59.
        slide(pace, 6329);
        assertEquals(Arrays.asList("1:45:00", "21.097", "4:59"), shown(pace));

        // After tapping the distance field the slider gives metres: 21350 snaps to 21300, 21.30
        // km; the held pace makes the time about 6360.7 s, 1:46:01, and no preset button stays
        // checked.
        pace.distanceText.performClick();
        slide(pace, 21350);
        assertEquals(Arrays.asList("1:46:01", "21.30", "4:59"), shown(pace));
        assertEquals(-1, pace.radioGroup.getCheckedRadioButtonId());
        // At 42195 there is no 100 m snapping, the distance shows 42.195, and the held pace about
        // doubles the half's 6300 s to 3:30:00.
        slide(pace, 42195);
        assertEquals(Arrays.asList("3:30:00", "42.195", "4:59"), shown(pace));

        // A 2:00:00 marathon's pace over the half is 3599.9 s, shown as the whole hour it rounds to.
        pace.timeText.performClick();
        slide(pace, 7200);
        AppDriver.findText(pace.getWindow().getDecorView(), "Half").performClick();
        assertEquals(Arrays.asList("1:00:00", "21.097", "2:51"), shown(pace));
    }

    /** The split rows: whole kilometres at the pace, the last part-kilometre at the race time. */
    @Test
    public void splitRowsEndWithTheRaceTime() {
        // The adapter gets 21097 m, a 6329.1 s race time and 300 s per km; its 22 rows are 21
        // whole kilometres and the closing part.
        PaceSplitAdapter splits = new PaceSplitAdapter(RuntimeEnvironment.getApplication(), 21097, 6329.1, 300);
        assertEquals(22, splits.getCount());
        assertEquals(Arrays.asList("21 km", "1:45:00"), row(splits, 20));
        // Row 20 is 21 × 300 = 6300 s; the last row shows the exact distance and 6329.1 s as
        // 1:45:29. Each expected list holds only visible texts, so the time-of-day column is
        // hidden here.
        assertEquals(Arrays.asList("21.097 km", "1:45:29"), row(splits, 21));
    }

    /** The marker filter: each marker id is one bit; annotations show by type bit, section distance or section status bits. */
    @Test
    public void markerFilterBitsSelectTypesSectionsAndStatus() {
        EventInfo info = new EventInfo();
        // Filters with marker ids 1, 2, 3 and 0: in 0xffffffef only id 0's filter reads
        // unselected, and selecting ids 1, 3 and 0 gives 0x2 | 0x8, id 0 adding no bit.
        info.filters.addAll(Arrays.asList(filter(1), filter(2), filter(3), filter(0)));
        assertArrayEquals(new boolean[] {true, true, true, false}, info.selectionFromFlags(0xffffffef));
        assertEquals(0x2 | 0x8, info.flagsFromSelection(new boolean[] {true, false, true, true}));

        Annotation2 water = poi(0x8, 5000, 0);
        Annotation2 timing = poi(0x2, 12000, 0);
        Annotation2 late = poi(0x8, 30000, 0);
        Annotation2 toilet = poi(0x4, 30000, 2);
        info.annotations.addAll(Arrays.asList(water, timing, late, toilet));
        info.groups.add(section(0, 21097, 2));
        info.groups.add(section(21097, 42195, 1));
        // With type bits 0x2 | 0x4 in section 0, water and late (type 0x8) drop out; toilet shows
        // though its 30000 lies past the section's end, its status 2 sharing a bit with the
        // section's 2.
        assertEquals(Arrays.asList(timing, toilet), info.loadAnnotations(0x2 | 0x4, 0));
        // In section 1 (21097 to 42195, bits 1) only late shows: toilet at the same 30000 is left
        // out, its status 2 sharing no bit with 1, and water and timing lie before the section.
        assertEquals(Collections.singletonList(late), info.loadAnnotations(0xffffffef, 1));
        // Index 2 is past both sections, so every annotation whose type the mask allows shows.
        assertEquals(Arrays.asList(water, timing, late, toilet), info.loadAnnotations(0xffffffef, 2));
    }

    /** The route from route.csv: past the sections (a map without one) it is the whole route. */
    @Test
    public void withoutASectionTheRouteIsWhole() {
        EventInfo info = new EventInfo();
        info.groups.add(section(0, 21097, 0));
        // Index 1 is past the single section, so the whole six-point route comes back.
        List<?> route = info.loadRoute(1);
        assertEquals(6, route.size());
        assertEquals(new LatLng(55.6761, 12.5683), ((MapPin) route.get(0)).position);
    }

    /** The search: name or description by word start, the extra column as a pattern; meeting points come after POIs. */
    @Test
    public void searchMatchesWordStartsAndTheExtraPattern() throws Exception {
        EventInfo info = new EventInfo();
        Annotation2 aid = poi(0x8, 1000, 0);
        aid.name = "First aid";
        aid.description = "Red tent by the bridge";
        aid.extra = "medic.*|doctor";
        Annotation2 water = poi(0x8, 5000, 0);
        water.name = "Water 5 km";
        water.description = "Water and sports drink";
        info.annotations.addAll(Arrays.asList(aid, water));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapSearchActivity.class);
        intent.putExtra("extra_map_data", info);
        intent.putExtra("extra_map_selection", 0xffffffef);
        MapSearchActivity search = (MapSearchActivity) AppDriver.open(intent);

        // Each case is the query followed by the names expected: id starts no word and finds
        // nothing, medics matches the extra pattern medic.*, park finds the meeting point Relay 2,
        // and r reaches First aid through Red in its description.
        String[][] cases = {
            {"aid", "First aid"}, {"id"}, {"sports", "Water 5 km"}, {"doctor", "First aid"}, {"medics", "First aid"},
            {"park", "Relay 2"}, {"r", "First aid", "Relay 1", "Relay 2"},
        };
        for (String[] c : cases) {
            // No settle follows setText, so the list must already be filtered when names reads it.
            search.searchEditText.setText(c[0]);
            assertEquals(c[0], Arrays.asList(c).subList(1, c.length), names(search));
        }
    }

    /**
     * Marker titles in the order the map holds them.
     */
    private static List<String> titles(MapsActivity map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.map.markers) {
            titles.add(marker.title);
        }
        return titles;
    }

    /**
     * Null when no marker has the title, which the location-off check relies on.
     */
    private static Marker marker(MapsActivity map, String title) {
        for (Marker marker : map.map.markers) {
            if (title.equals(marker.title)) {
                return marker;
            }
        }
        return null;
    }

    /** The map screen's button with the given description. */
    private static View button(Activity activity, String description) {
        // found.get(0) throws if no view has the description, failing the test there.
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, description, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /**
     * A fused fix stamped with the current wall-clock time and a 5 m accuracy.
     */
    private static Location fix(double latitude, double longitude) {
        Location location = new Location("fused");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setAccuracy(5);
        return location;
    }

    /** The names of the rows the search list holds. */
    private static List<String> names(MapSearchActivity search) {
        // Reads the activity's adapter directly, so the names follow its filtered items.
        ListAdapter adapter = search.mapAdapter;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Annotation2) adapter.getItem(i)).name);
        }
        return names;
    }

    /** Time, distance and pace as shown. */
    private static List<String> shown(PaceActivity pace) {
        return Arrays.asList(pace.timeText.getText().toString(), pace.distanceText.getText().toString(),
            pace.paceText.getText().toString());
    }

    /** A finger pressed on the slider at the given fraction of its length, moved a little and lifted. */
    private static void drag(SeekBar bar, float fraction) {
        // x is the left padding plus the fraction of the track between the paddings; fraction 1
        // lands on the track's right end, and the move goes 1 px past it.
        long t = SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + 1, y, 0));
    }

    /** The slider as moved by the user to the given value. */
    private static void slide(PaceActivity pace, int value) {
        // The progress handed on is value minus rangeOffset, with fromUser true, as a user's drag
        // would send.
        pace.onProgressChanged(pace.seekBar, value - pace.rangeOffset, true);
    }

    private static List<String> row(PaceSplitAdapter splits, int position) {
        // A fresh ListView serves as the parent the row view is made for.
        View view = splits.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
        List<String> texts = new ArrayList<>();
        for (int id : new int[] {R.id.distance, R.id.duration, R.id.timeofday}) {
            TextView text = view.findViewById(id);
            // Only visible texts count, so a hidden column drops out of the expected list.
            if (text.getVisibility() == View.VISIBLE) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private static BitmaskEntry filter(int markerId) {
        BitmaskEntry entry = new BitmaskEntry();
        entry.flags = markerId;
        return entry;
    }

    private static Annotation2 poi(int type, int order, int status) {
        Annotation2 annotation = new Annotation2();
        annotation.type = type;
        annotation.order = order;
        annotation.status = status;
        return annotation;
    }

    /**
     * The status bits go into the range's interval field, which the filter tests use as the
     * section's bits.
     */
    private static RouteRange section(int start, int end, int statusBits) {
        RouteRange range = new RouteRange();
        range.start = start;
        range.end = end;
        range.interval = statusBits;
        return range;
    }
}
