// Stand-in for Firebase Analytics: events and user properties go to the log only.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.internal.measurement.q0_2;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    /** The measurement client that takes user properties. */
    public final q0_2 a = new q0_2();

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /** logEvent */
    public void a(Bundle params, String name) {
        Log.d("FirebaseAnalytics", "event " + name + " " + params);
    }
}
