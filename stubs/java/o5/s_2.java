// Stand-in for Kotlin map helpers (R8 name s_2): b() is mapCapacity, c() is toMap over pairs.
package o5;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class s_2 {
    /** The capacity a hash map needs to hold the given number of entries without growing. */
    public static int b(int expectedSize) {
        if (expectedSize < 0) {
            return expectedSize;
        }
        if (expectedSize < 3) {
            return expectedSize + 1;
        }
        if (expectedSize < (1 << 30)) {
            return (int) (expectedSize / 0.75F + 1.0F);
        }
        return Integer.MAX_VALUE;
    }

    /** The pairs as a map in their order; no pairs give the empty map. */
    public static Map c(List<n5.c_2> pairs) {
        if (pairs.isEmpty()) {
            return p_2.n;
        }
        LinkedHashMap map = new LinkedHashMap(b(pairs.size()));
        for (n5.c_2 pair : pairs) {
            map.put(pair.first, pair.second);
        }
        return map;
    }
}
