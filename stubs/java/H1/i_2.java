// Stand-in for Play services' ListenerHolder and its ListenerKey a_2 (minified names).
package H1;

import android.os.Looper;

public class i_2<L> {
    public final L listener;
    public final a_2<L> c;

    public i_2(Looper looper, L listener, String type) {
        this.listener = listener;
        this.c = new a_2<>(listener, type);
    }

    /** ListenerKey */
    public static class a_2<L> {
        public final L listener;
        public final String type;

        public a_2(L listener, String type) {
            this.listener = listener;
            this.type = type;
        }
    }
}
