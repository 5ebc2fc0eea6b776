// Stand-in for the Firebase measurement client (minified name): runs its tasks (user properties) by logging them.
package com.google.android.gms.internal.measurement;

import android.util.Log;

public class q0_2 {
    public void e(Object task) {
        Log.d("FirebaseAnalytics", String.valueOf(task));
    }
}
