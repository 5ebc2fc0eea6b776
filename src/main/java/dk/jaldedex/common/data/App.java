/*
 * Holds app-wide static state (parsed config, event results, selected event, messaging token,
 * installation ID, location) and serves it through lazy static getters that reach resources and
 * preferences via App.instance, so none of them may run before onCreate has set it. getConfig
 * chooses between the config.xml bundled as a raw resource and a downloaded config.xml by version,
 * and wipes downloads when the installed app version rises. getEventData prefers a downloaded
 * event_data.xml over the bundled one. The preferences file name and the cache folder both derive
 * from appDirName, so calling setApp changes both for every later call.
 */
package dk.jaldedex.common.data;

import dk.jaldedex.common.R;

import app.util.StringUtils;

import U3.e_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.lifecycle.l_2;
import androidx.lifecycle.s_2;

import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.SAXParserFactory;

import n0.b_2;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import app.model.AppConfig;
import app.model.Waypoint;
import app.model.ConfigXmlHandler;
import app.model.Event2;
import app.model.Results;
import app.model.EventXmlParser;
import app.util.AnalyticsTracker;
import app.util.ConfigStore;

public class App extends b_2 implements androidx.lifecycle.b_2 {

    /**
     * Set in onCreate; every static helper below dereferences it.
     */
    public static App instance;
    /**
     * Used as the cache subfolder name and as the prefix of the preferences file name.
     */
    public  static String appDirName = "RunApp";
    /**
     * Null until getConfig first loads it, and after that returned unchanged; the handler at a()
     * reads it without triggering a load.
     */
    public static AppConfig config = null;

    /**
     * Both keep the "0" default until the listeners registered in onCreate store a result.
     */
    public static String installationId = "0";
    public static String fcmToken = "0";

    /**
     * Filled lazily by getEventData and kept for later calls.
     */
    public static Results eventData = null;
    public static Event2 eventConfig = null;
    /**
     * 0 means "not read yet", so getSelectedEventId falls back to preferences.
     */
    public static int selectedEventId = 0;
    public static int eventDistance = 0;

    public static Location location = null;
    public static String locationName = null;

    // Constructor
    public App(){
    }

    // Called when the application is starting,
    // before any activity, service or receiver has been created
    @Keep
    @Override
    public void onCreate(){
        super.onCreate();
        // Must come before anything below, since the static helpers all go through this instance.
        App.instance = this;
        String packageName = App.instance.getPackageName();
        // With readAgain false, the defaults from the settings XML are applied only if they have
        // not been applied before, so existing user values are kept.
        PreferenceManager.setDefaultValues(this, R.xml.settings,
                false);

        // Observe the process lifecycle for foreground/background changes
        s_2.v.s.a(this);

        // Asynchronous; FcmTokenListener writes the result into fcmToken later, so fcmToken may
        // still be "0" right after startup.
        FirebaseMessaging.getInstance().getToken()
                .b(new FcmTokenListener());
        // Fetch the Firebase installation ID
        ((U3.d_2) W2.d_2.c().b(e_2.class)).b()
                .b(new InstallationIdListener());
    }

    @Keep
    public static void setApp(String s) {
        appDirName = s;
    }

    @Keep
    public static void setAppName(String s) {
    }

    @Keep
    public static void setEventDistance(int dist) {
        eventDistance = dist;
    }

    public static String getAppCacheDir() {
        // With appDirName "RunApp" this gives the external cache directory followed by "/RunApp".
        return App.instance.getExternalCacheDir() + File.separator + appDirName;
    }

    public static int getDrawableId(String resName){
         Resources res = instance.getResources();
         return res.getIdentifier(resName , "drawable", App.instance.getPackageName());
    }

    public static String getStringResource(int id){
        return instance.getResources().getString(id);
    }
    public static Boolean getBooleanResource(int id){
        return instance.getResources().getBoolean(id);
    }

    public static AppConfig getConfig()
    {
        // Loads only once per process; later calls return the cached object even if the files on
        // disk change.
        if (config == null) {

            int latestVersionCode = 0;
            // Check for updated app
            try {
                Context context = App.instance;
                latestVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                SharedPreferences prefs = getPrefs();
                int prevVersionCode = prefs.getInt("config_pref_app_version", 0);

                // Clear config flag if app version changed
                if (latestVersionCode > prevVersionCode) {
                    AppConfig.clearCachedFiles(App.instance);

                    try {
                        // Wipe cache folder
                        File dir = new File(getAppCacheDir());
                        if (dir.isDirectory())
                            deleteRecursively(dir);
                    } catch (Exception e) {}

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putInt("config_pref_app_version", latestVersionCode);
                    editor.remove("config_pref_version");
                    editor.commit();
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                System.out.println(nnfe);
            }

            AppConfig bundledConfig = null;
            try {
                XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                ConfigXmlHandler handler = new ConfigXmlHandler();
                xr.setContentHandler(handler);
                InputStream raw = App.instance.getResources().openRawResource(R.raw.config);
                try {
                    xr.parse(new InputSource(raw));
                } finally {
                    raw.close();
                }
                // The result is read from a static field of the handler, so it must be copied here
                // before the second parse below overwrites it.
                bundledConfig = ConfigXmlHandler.currentConfig;
            } catch (Exception e) {
                System.out.println(e);
            }

            AppConfig cachedConfig = null;
            try {
                // Check if config file exists
                BufferedInputStream stream = AppConfig.openConfigFile(App.instance, "config.xml");
                if (stream != null) {
                    try {
                        XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                        ConfigXmlHandler handler = new ConfigXmlHandler();
                        xr.setContentHandler(handler);
                        xr.parse(new InputSource(stream));
                        cachedConfig = ConfigXmlHandler.currentConfig;
                    } finally {
                        stream.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppConfig diskConfig = null;
            if (cachedConfig != null) {
                // The download wins only when its version is strictly newer; for an equal version
                // it is deleted and the bundled copy is used.
                if (bundledConfig.version.compareTo(cachedConfig.version) >= 0) {
                    // Bundled config is not older, wipe downloaded updates
                    AppConfig.clearCachedFiles(App.instance);
                    SharedPreferences.Editor editor = getPrefs().edit();
                    editor.remove("config_pref_version");
                    editor.commit();
                } else
                    diskConfig = cachedConfig;
            }

            // Downloaded config if it survived the version check, otherwise the bundled one.
            config = diskConfig != null ? diskConfig : bundledConfig;
        }

        return config;
    }

    public static Waypoint getEventConfig() {
        try {
            // Any failure, such as no config or a failed lookup, yields null instead of an
            // exception.
            return getConfig().findItem(App.getSelectedEventId());
        } catch (Exception e) {
            return null;
        }

    }

    public static SharedPreferences getPrefs() {
        // With the default appDirName this is "RunAppPrefs".
        String prefs_name = appDirName + "Prefs";
        return instance.getSharedPreferences(prefs_name, Context.MODE_PRIVATE);
    }
    public static void saveDefaultImageUrl(String url) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString("dk.jaldedex.default_image_url", url);
        editor.commit();
    }

    public static Results getEventData() {
        // If parsing fails the field stays null, so the next call tries again.
        if (App.eventData == null) {
            try {
                XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
                EventXmlParser handler = new EventXmlParser();
                xr.setContentHandler(handler);
                // Check if config file exists
                BufferedInputStream stream = AppConfig.openConfigFile(App.instance, "event_data.xml");

                if (stream != null) {
                    try {
                        xr.parse(new InputSource(stream));
                    } finally {
                        stream.close();
                    }
                } else {
                    InputStream raw = App.instance.getResources().openRawResource(R.raw.event_data);
                    try {
                        xr.parse(new InputSource(raw));
                    } finally {
                        raw.close();
                    }
                }
                App.eventData = handler.raceData;

            } catch (Exception e) {
            }
        }
        return App.eventData;
    }

    public static int getSelectedEventId() {
        // Preferences are read on each call for as long as the stored ID is 0.
        if (selectedEventId == 0) {
            // Get from preferences
            selectedEventId = getPrefs().getInt("dk.jaldedex.selected_event_id", 0);
        }
        return selectedEventId;
    }

    public static void saveSelectedEventId(int eventId) {
        // The field is updated first so getSelectedEventId returns the new ID without reading
        // preferences.
        selectedEventId = eventId;
        // Store in shared preferences
        SharedPreferences preferences = getPrefs();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("dk.jaldedex.selected_event_id", selectedEventId);
        editor.commit();
    }

    public static Locale getLocale() {
        String lang = getStringResource(R.string.app_locale);
        // An empty country gives a language-only locale taken from the app_locale string.
        String country = "";
        return new Locale(lang, country);
    }

    @Override
    public final void a(l_2 owner) {
        // Logs, enables test mode when the TEST setting is non-empty, then refreshes analytics
        // flags and starts a ConfigTask on the loaded config.
        Log.d("APP", "App in foreground");

        String test = ConfigStore.getString("TEST");
        if (!StringUtils.isEmpty(test))
            ConfigStore.applyTestMode();

        // Update config
        AppConfig cfg = config;
        // Skipped when getConfig has never run, so no config load is started from here.
        if (cfg != null) {
            AnalyticsTracker.enabledFlags = ConfigStore.getInt("BL_ANALYTICS");
            new AppConfig.ConfigTask(this).execute(cfg);
        }
    }

    @Override
    public final void c(l_2 owner) {
        Log.d("APP", "App in background");
        // Resets the tracker's last screen and page so the next screen report starts fresh.
        AnalyticsTracker.lastScreenName = "app_resume";
        AnalyticsTracker.lastPageId = null;
    }

    /**
     * Deletes the directory and all its content, same as rm -rf
     */
    public static boolean deleteRecursively(File file) {
        // Depth-first: children go before their directory, and the first failure stops the walk
        // and returns false, leaving the remaining files in place.
        if (file.isDirectory())
            for (String child : file.list())
                if (!deleteRecursively(new File(file, child)))
                    return false;

        return file.delete();
    }
}
