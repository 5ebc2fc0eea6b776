// Stand-in for AndroidX NotificationCompat.Builder (R8 name k_2), building a framework Notification.
package A;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioAttributes;

public class k_2 {
    public final Context context;
    public final String channelId;
    /** The notification being built; icon, sound and audio attributes are set on it directly. */
    public Notification s = new Notification();
    /** Title. */
    public CharSequence e;
    /** Text. */
    public CharSequence f;
    /** Content intent. */
    public PendingIntent g;
    /** Colour. */
    public int o;
    public boolean autoCancel;

    public k_2(Context context, String channelId) {
        this.context = context;
        this.channelId = channelId;
        s.when = System.currentTimeMillis();
    }

    /** setAutoCancel. */
    public void c(boolean autoCancel) {
        this.autoCancel = autoCancel;
    }

    /** build. */
    public Notification a() {
        // Only the icon, colour, title, text, content intent, auto-cancel, time and sound reach
        // the built notification; other fields set on s, such as defaults, flags or vibration, are
        // dropped here, unlike AndroidX, which copies them from its notification.
        Notification.Builder builder = new Notification.Builder(context, channelId)
                .setSmallIcon(s.icon)
                .setColor(o)
                .setContentTitle(e)
                .setContentText(f)
                .setContentIntent(g)
                .setAutoCancel(autoCancel)
                .setWhen(s.when);
        if (s.sound != null) {
            builder.setSound(s.sound, s.audioAttributes);
        }
        return builder.build();
    }

    /** limitCharSequenceLength: at most 5120 characters. */
    public static CharSequence b(CharSequence text) {
        if (text != null && text.length() > 5120) {
            return text.subSequence(0, 5120);
        }
        return text;
    }

    /** AudioAttributes helpers. */
    public static final class a_2 {
        public static AudioAttributes.Builder b() {
            return new AudioAttributes.Builder();
        }

        /** setContentType. */
        public static AudioAttributes.Builder c(AudioAttributes.Builder builder, int contentType) {
            return builder.setContentType(contentType);
        }

        /** setUsage. */
        public static AudioAttributes.Builder e(AudioAttributes.Builder builder, int usage) {
            return builder.setUsage(usage);
        }

        /** build. */
        public static AudioAttributes a(AudioAttributes.Builder builder) {
            return builder.build();
        }
    }
}
