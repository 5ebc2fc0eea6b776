/*
 * Keeps a best-known device location for the activity and publishes it to App.location. Permission
 * is checked first by requestLocationPermission, which can prompt the user and records the prompt
 * in shared preferences. That flag later decides whether failures are reported and whether later
 * requests prompt again. onCreate builds the location client and a callback that picks the best
 * fix in each batch and hands it to onLocationChanged, which keeps it only if it beats
 * lastLocation. startLocationUpdates2 registers that callback on the calling thread's looper and
 * sets requestingUpdates, which onResume uses to register again; stopLocationUpdates2 unregisters
 * and clears the flag.
 */
package app.ui;

import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.WorkSource;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import dk.jaldedex.common.R;
import dk.jaldedex.common.data.App;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;

import app.util.DateUtils;

public class BaseLocationActivity extends BaseActivity2 {
    /**
     * Matched in onRequestPermissionsResult to pick out the answer to this class's own prompt.
     */
    private static final int PERMISSION_RESULT_REQUEST_CODE = 888;
    private static final int UPDATE_LOCATION_WAIT_INTERVAL = 5000;
    public V1.c_2 locationClient;
    public Z1.b_2 locationCallback;
    /**
     * Best fix so far; it stays null until the first fix arrives, and isBetterLocation always
     * accepts that first fix.
     */
    public Location lastLocation = null;
    /**
     * True from the moment registration is posted until stopLocationUpdates2 runs; onResume reads
     * it to decide whether to register again.
     */
    public boolean requestingUpdates = false;

    /**
     * Ranks a candidate fix against the current one, first by age, then by accuracy and provider;
     * a null current always loses.
     */
    public static boolean isBetterLocation(Location candidate, Location current) {
        if (current == null) {
            return true;
        }
        // Two minutes, in milliseconds.
        long timeDiff = candidate.getTime() - current.getTime();
        // A gap of more than two minutes in either direction is decided by age alone, whatever the
        // accuracy.
        boolean isSignificantlyNewer = timeDiff > 120000;
        boolean isSignificantlyOlder = timeDiff < -120000;
        boolean isNewer = timeDiff > 0;
        if (isSignificantlyNewer) {
            return true;
        }
        if (isSignificantlyOlder) {
            return false;
        }
        // Accuracy is a radius, so smaller is better; the float difference is truncated to int, so
        // a gap of under one metre counts as equal.
        int accuracyDelta = (int) (candidate.getAccuracy() - current.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;
        String candidateProvider = candidate.getProvider();
        String currentProvider = current.getProvider();
        // Null-safe provider comparison in which two null providers count as the same.
        boolean isFromSameProvider = candidateProvider == null ? currentProvider == null : candidateProvider.equals(currentProvider);
        if (isMoreAccurate) {
            return true;
        }
        if (isNewer && !isLessAccurate) {
            return true;
        }
        // Example: a candidate 30 s newer and 150 m worse from the same provider passes, 250 m
        // worse fails, and a fix of equal time and accuracy fails because it is not newer.
        if (!isNewer || isSignificantlyLessAccurate || !isFromSameProvider) {
            return false;
        }
        return true;
    }

    /**
     * Returns true only when the ACCESS_FINE_LOCATION check returns 0; otherwise it may prompt and
     * still returns false, leaving a later grant to onRequestPermissionsResult.
     */
    public final boolean requestLocationPermission(boolean requestIfMissing, boolean alertIfDenied) {
        if (B.a_2.a(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
            if (requestIfMissing) {
                A.a_2.c(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, PERMISSION_RESULT_REQUEST_CODE);
                // The flag is set on every prompt and never cleared here; commit writes
                // synchronously, so the alert check below already sees it.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                editor.putBoolean("dk.jaldedex.did_request_location", true);
                editor.commit();
            }
            // The alert needs an earlier prompt, which includes the one just issued, so when both
            // arguments are true the alert shows at once.
            if (alertIfDenied && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dk.jaldedex.did_request_location", false)) {
                showAlert(R.string.location_disabled_title, R.string.location_disabled_message, "app_location_service_disabled_alert");
            }
            return false;
        }
        return true;
    }

    /**
     * One-shot fetch of the last location when permission is held; the fix goes to
     * onLocationChanged.
     */
    public final void fetchLastLocation(boolean requestIfMissing, boolean alertIfDenied) {
        if (requestLocationPermission(requestIfMissing, alertIfDenied)) {
            G1.d_2 fusedLocationProviderClient = this.locationClient;
            H1.o_2.a_2 builder = new H1.o_2.a_2<>();
            builder.b = true;
            builder.a = W2.b_2.o;
            builder.d = 2414;
            fusedLocationProviderClient.c(0, new H1.N_2(builder, builder.c, builder.b, builder.d)).o(this, new j2.m_2(11, this));
        }
    }

    public void onLocationChanged(Location location) {
        long unixSeconds = DateUtils.toUnixSeconds(location.getTime());
        float accuracy = location.getAccuracy();
        String tag = "BaseLocationV2Activity";
        // lastLocation and the shared App.location change only for a better fix, but every fix is
        // logged, with best showing the verdict.
        boolean isBetterLocation = isBetterLocation(location, this.lastLocation);
        if (isBetterLocation) {
            this.lastLocation = location;
            App.location = location;
        }
        Log.d(tag, String.format("onLocationChanged: {%s, %s}, age=%d, accuracy=%f, bearing=%f, best=%s", new Object[]{Double.valueOf(location.getLatitude()), Double.valueOf(location.getLongitude()), Long.valueOf(unixSeconds), Float.valueOf(accuracy), Float.valueOf(location.getBearing()), String.valueOf(isBetterLocation)}));
    }

    /**
     * Hook for subclasses that here only logs; it runs on a refused permission and on a failed
     * start after a prompt has been recorded.
     */
    public void onLocationUpdateFailure() {
        Log.d("BaseLocationV2Activity", "onLocationUpdateFailure");
    }

    public final void startLocationUpdates2(boolean requestIfMissing) {
        Log.d("DEBUG", "startLocationUpdates()");
        // No alert is requested here; refusal is reported through onLocationUpdateFailure instead.
        if (requestLocationPermission(requestIfMissing, false)) {
            // The interval constant feeds several timing arguments: Math.min(2000, 5000) gives
            // 2000 and Math.max(0, 5000) gives 5000.
            LocationRequest locationRequest = new LocationRequest(100, UPDATE_LOCATION_WAIT_INTERVAL, Math.min(2000, UPDATE_LOCATION_WAIT_INTERVAL), Math.max(0, UPDATE_LOCATION_WAIT_INTERVAL), Long.MAX_VALUE, Long.MAX_VALUE, Integer.MAX_VALUE, 0.0f, true, (long) UPDATE_LOCATION_WAIT_INTERVAL, 0, 0, false, new WorkSource((WorkSource) null), null);
            V1.c_2 locationClient2 = this.locationClient;
            Z1.b_2 locationCallback2 = this.locationCallback;
            // Registers the callback for updates on the current looper.
            Looper myLooper = Looper.myLooper();
            I1.m_2.j(myLooper, "invalid null looper");
            String simpleName = Z1.b_2.class.getSimpleName();
            I1.m_2.j(locationCallback2, "Listener must not be null");
            H1.i_2 listenerHolder = new H1.i_2<>(myLooper, locationCallback2, simpleName);
            V1.b_2 listenerWrapper = new V1.b_2(locationClient2, listenerHolder);
            D.f_2 registerFunction = new D.f_2(listenerWrapper, locationRequest);
            H1.m_2 registration = new H1.m_2<>();
            registration.a = registerFunction;
            registration.b = listenerWrapper;
            registration.c = listenerHolder;
            registration.d = 2436;
            H1.i_2.a_2 listenerKey = listenerHolder.c;
            I1.m_2.j(listenerKey, "Key must not be null");
            H1.i_2 registeredHolder;
            int methodKey;
            H1.K_2 registerMethod = new H1.K_2(registration, registeredHolder = registration.c, methodKey = registration.d);
            H1.L_2 unregisterMethod = new H1.L_2(registration, listenerKey);
            I1.m_2.j(registeredHolder.c, "Listener has already been released.");
            H1.e_2 apiManager = locationClient2.h;
            j2.j_2 taskSource = new j2.j_2<>();
            apiManager.f(taskSource, methodKey, locationClient2);
            H1.P_2 registerTask = new H1.P_2(new H1.I(registerMethod, unregisterMethod), taskSource);
            AtomicInteger counter = apiManager.i;
            H1.H_2 message = new H1.H_2(registerTask, counter.get(), locationClient2);
            Handler handler = apiManager.n;
            handler.sendMessage(handler.obtainMessage(8, message));
            // Set as soon as the registration message is posted, before any result comes back.
            this.requestingUpdates = true;
        } else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dk.jaldedex.did_request_location", false)) {
            onLocationUpdateFailure();
        }
    }

    public final void stopLocationUpdates2() {
        Log.d("DEBUG", "stopLocationUpdates()");
        G1.d_2 client = this.locationClient;
        Z1.b_2 callback = this.locationCallback;
        String simpleName = Z1.b_2.class.getSimpleName();
        I1.m_2.j(callback, "Listener must not be null");
        I1.m_2.g(simpleName, "Listener type must not be empty");
        client.b(new H1.i_2.a_2<>(callback, simpleName), 2418).f(V1.e_2.o, V5.d_2.p);
        // Cleared right away, so onResume will not register again until the next start.
        this.requestingUpdates = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        int apiFlag = Z1.c_2.a;
        G1.a_2.d_2.c_2 options = G1.a_2.d_2.a;
        G1.d_2.a_2 settings = G1.d_2.a_2.b;
        G1.a_2 api = V1.c_2.i;
        this.locationClient = new V1.c_2(this, this, api, options, settings);
        this.locationCallback = new Z1.b_2() {
            @Override
            public final void a(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }
                // A batch can hold several fixes; the best one is kept, starting from null so the
                // first candidate always wins.
                Iterator iterator = locationResult.n.iterator();
                Location location = null;
                while (iterator.hasNext()) {
                    Location candidate = (Location) iterator.next();
                    if (BaseLocationActivity.isBetterLocation(candidate, location)) {
                        location = candidate;
                    }
                }
                BaseLocationActivity.this.onLocationChanged(location);
            }
        };
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_RESULT_REQUEST_CODE) {
            // An empty result array, or a first entry other than PERMISSION_GRANTED (0), counts as
            // denial.
            if (grantResults.length <= 0 || grantResults[0] != 0) {
                onLocationUpdateFailure();
            } else {
                // After a prompt the flag is set, so this usually passes false and does not prompt
                // again.
                startLocationUpdates2(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dk.jaldedex.did_request_location", false));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers updates again on each resume while requestingUpdates is set, prompting only if
        // no prompt was ever recorded.
        if (this.requestingUpdates) {
            startLocationUpdates2(!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dk.jaldedex.did_request_location", false));
        }
    }
}
