/* Stand-in for the map helper the vendored app.proto encoder calls (an R8-renamed library helper). */
package common;

import java.util.Collections;
import java.util.Map;

public final class MapUtils {
    private MapUtils() {
    }

    /** A read-only view of the map. */
    public static <K, V> Map<K, V> unmodifiable(Map<K, V> map) {
        return Collections.unmodifiableMap(map);
    }
}
