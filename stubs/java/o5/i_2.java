// Stand-in for Kotlin collections helpers (R8 name i_2): c() is collectionSizeOrDefault(10).
package o5;

import java.util.Collection;

public final class i_2 {
    public static int c(Iterable iterable) {
        return iterable instanceof Collection ? ((Collection) iterable).size() : 10;
    }
}
