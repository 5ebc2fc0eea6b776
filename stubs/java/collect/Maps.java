/* Stand-in for the map helper the vendored app.proto encoder calls (an R8-renamed library helper). */
package collect;

import java.util.HashMap;

public final class Maps {
    private Maps() {
    }

    /** A new HashMap holding the one entry. */
    public static <K, V> HashMap<K, V> hashMapOf(K key, V value) {
        HashMap<K, V> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
