/*
 * Turns a defaults XML resource into a key-to-value map by walking its pull-parser events;
 * ConfigStore merges two such maps as its defaults. refresh asks Firebase remote config to fetch
 * the remote values and make them active.
 */
package app.util;

import android.content.res.XmlResourceParser;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

import dk.jaldedex.common.data.App;

/** Loads the remote-config defaults and refreshes the remote values. */
public final class RemoteConfigHelper {

    private RemoteConfigHelper() {
    }

    /**
     * The key/value pairs of a remote-config defaults XML resource:
     * {@code <defaultsMap><entry><key>K</key><value>V</value></entry>...</defaultsMap>}.
     */
    public static HashMap<String, Object> loadDefaults(int xmlRes) {
        HashMap<String, Object> defaults = new HashMap<>();
        XmlResourceParser parser = App.instance.getResources().getXml(xmlRes);
        try {
            // tag remembers the last opened element, so each TEXT event is assigned to key or
            // value by it. It is cleared at every end tag, so whitespace between elements is never
            // taken as a key or value.
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("entry".equals(tag)) {
                        key = null;
                        value = null;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag)) {
                        key = parser.getText().trim();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    // An entry without a key is dropped, one without a value maps to "", and a
                    // repeated key keeps the later value.
                    if ("entry".equals(parser.getName()) && key != null) {
                        defaults.put(key, value != null ? value : "");
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            // A parse failure keeps the pairs read so far.
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return defaults;
    }

    /** Fetches the remote values and makes them the active ones. */
    public static void refresh() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate();
    }
}
