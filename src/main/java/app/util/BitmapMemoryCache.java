package app.util;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Decoded images by url, least recently used first. The users keep size (bytes of the bitmaps
 * held) up to date and call checkSize after each put. A url may map to null (a failed load).
 */
public final class BitmapMemoryCache {

    public final Map<String, Bitmap> cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(10, 1.5f, true));

    public long size = 0L;

    /** At most a quarter of the heap is used for images. */
    public long limit = Runtime.getRuntime().maxMemory() / 4;

    /** Drops the least recently used images until size is within the limit. */
    public void checkSize() {
        synchronized (cache) {
            Iterator<Map.Entry<String, Bitmap>> it = cache.entrySet().iterator();
            while (size > limit && it.hasNext()) {
                Bitmap bitmap = it.next().getValue();
                size -= bitmap == null ? 0L : (long) bitmap.getHeight() * bitmap.getRowBytes();
                it.remove();
            }
        }
    }
}
