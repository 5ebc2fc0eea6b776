// Stand-in for R8-named WorkManager internals (w1.k_2): b lists the work specs, c reschedules one.
// No work is ever scheduled here, so the list is empty.
package w1;

import java.util.ArrayList;

public class k_2 {
    public final Specs b = new Specs();
    public final Scheduler c = new Scheduler();

    public static final class Specs {
        public Iterable<q1.s_2> u() {
            return new ArrayList<>();
        }
    }

    public static final class Scheduler {
        public void b(q1.s_2 spec, int generation) {
        }
    }
}
