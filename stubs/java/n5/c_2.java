// Stand-in for kotlin.Pair (R8 name c_2).
package n5;

import java.io.Serializable;

public final class c_2 implements Serializable {
    public final Object first;
    public final Object second;

    public c_2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
