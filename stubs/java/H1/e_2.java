// Stand-in for Play services' GoogleApiManager (minified name): its handler n takes the registration
// messages and drops them, so no location updates are sent.
package H1;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

public class e_2 {
    public final AtomicInteger i = new AtomicInteger();
    public final Handler n = new Handler(Looper.getMainLooper());

    /** Notes a pending call on a task source; nothing is pending here. */
    public void f(j2.j_2<?> source, int method, V1.c_2 client) {
    }
}
