// Stand-in for Firebase Remote Config: nothing is fetched, so every value is its default (the map
// given to setDefaultsAsync, which the app reads from its defaults XML). Tasks come back complete.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(null, null);
    }

    /** Replaces the defaults; values are kept as their text. */
    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> values) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Task<>(null, null);
    }

    /** Nothing to fetch; no fetched values were activated. */
    public Task<Boolean> fetchAndActivate() {
        return new Task<>(Boolean.FALSE, null);
    }

    /** The value, or "" for an unknown key. */
    public synchronized String getString(String key) {
        String value = defaults.get(key);
        return value != null ? value : "";
    }
}
