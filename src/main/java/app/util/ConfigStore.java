package app.util;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;

import dk.jaldedex.common.R;

/**
 * Typed look-ups of the app's remote-config values (urls, keys, limits, flags) by key.
 * The values come from Firebase remote config over the defaults in R.xml.default_config_*.
 */
public final class ConfigStore {

    /** Set by applyTestMode: a key's "_TEST" value, when there is one, is used instead. */
    public static boolean testMode = false;

    private static boolean defaultsLoaded = false;

    private ConfigStore() {
    }

    /** The text value of the key, "" when it has none. */
    public static String getValue(String key) {
        FirebaseRemoteConfig config = remoteConfig();
        if (testMode) {
            String test = config.getString(key + "_TEST");
            if (test != null && test.length() > 0) {
                return test;
            }
        }
        String value = config.getString(key);
        return value != null ? value : "";
    }

    public static String getString(String key) {
        return getValue(key);
    }

    /** The value as a number, 0 when it is empty or no number. */
    public static long getNumber(String key) {
        try {
            return Long.decode(getValue(key).trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int getInt(String key) {
        return (int) getNumber(key);
    }

    /** True for "1", "true", "yes", "on" (any case). */
    public static boolean getBoolean(String key) {
        String value = getValue(key).trim().toLowerCase();
        return value.equals("1") || value.equals("true") || value.equals("yes") || value.equals("on");
    }

    /** Switches the look-ups to the keys' test values. */
    public static void applyTestMode() {
        testMode = true;
    }

    /** The remote config, with the bundled defaults in place before the first look-up. */
    private static FirebaseRemoteConfig remoteConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        if (!defaultsLoaded) {
            defaultsLoaded = true;
            HashMap<String, Object> defaults = RemoteConfigHelper.loadDefaults(R.xml.default_config_mobile_app);
            defaults.putAll(RemoteConfigHelper.loadDefaults(R.xml.default_config_mobile_app_runtime));
            config.setDefaultsAsync(defaults);
        }
        return config;
    }
}
