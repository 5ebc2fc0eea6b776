// Stand-in for Kotlin's EmptyMap (R8 name p_2): the one empty, serializable map n.
package o5;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class p_2 extends AbstractMap<Object, Object> implements Serializable {
    public static final p_2 n = new p_2();

    @Override
    public Set<Map.Entry<Object, Object>> entrySet() {
        return Collections.emptySet();
    }
}
