// Stand-in for Firebase's RemoteMessage (minified name): the message bundle n, its data e() and its
// notification m() (title a, body b), or null when the bundle has none.
package a4;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class A_2 {
    public final Bundle n;

    public A_2(Bundle bundle) {
        this.n = bundle;
    }

    /** The data payload: the string entries other than the sender and the notification keys. */
    public Map<String, String> e() {
        Map<String, String> data = new HashMap<>();
        for (String key : n.keySet()) {
            Object value = n.get(key);
            if (value instanceof String && !key.equals("from") && !key.startsWith("gcm.") && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification payload. */
    public Notification m() {
        String title = n.getString("gcm.notification.title");
        String body = n.getString("gcm.notification.body");
        return title == null && body == null ? null : new Notification(title, body);
    }

    /** RemoteMessage.Notification */
    public static class Notification {
        public final String a;
        public final String b;

        public Notification(String title, String body) {
            this.a = title;
            this.b = body;
        }
    }
}
