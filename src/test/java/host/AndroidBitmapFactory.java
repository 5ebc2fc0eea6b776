/*
 * Stand-in for the Android platform's BitmapFactory behaviour on the JVM host: on Android,
 * decodeStream returns null when the stream holds no whole image (here: an image cache file that
 * another thread is still writing); Robolectric's legacy shadow throws instead. This shadow
 * (registered in robolectric.properties) gives null as Android does; with native graphics the
 * native shadow stays.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowNativeBitmapFactory;

import java.io.InputStream;

@Implements(value = BitmapFactory.class, shadowPicker = AndroidBitmapFactory.Picker.class)
public class AndroidBitmapFactory extends ShadowBitmapFactory {

    @Implementation
    protected static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options opts) {
        try {
            return ShadowBitmapFactory.decodeStream(is, outPadding, opts);
        } catch (RuntimeException unreadable) {
            return null;
        }
    }

    /** This shadow with legacy graphics, Robolectric's own with native graphics. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(AndroidBitmapFactory.class, ShadowNativeBitmapFactory.class);
        }
    }
}
