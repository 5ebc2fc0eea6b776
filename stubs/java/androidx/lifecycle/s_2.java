// Stand-in for AndroidX ProcessLifecycleOwner (R8 name s_2): the process counts as started
// while at least one activity is started; observers in s hear the first start and last stop.
package androidx.lifecycle;

import java.util.ArrayList;

public final class s_2 implements l_2 {
    /** The process-wide owner. */
    public static final s_2 v = new s_2();

    /** Its lifecycle registry. */
    public final Registry s = new Registry();

    public int startedActivities;

    /** Called by the activity base when an activity starts. */
    public void activityStarted() {
        startedActivities++;
        if (startedActivities == 1) {
            for (b_2 observer : new ArrayList<>(s.observers)) {
                observer.a(this);
            }
        }
    }

    /** Called by the activity base when an activity stops. */
    public void activityStopped() {
        startedActivities--;
        if (startedActivities == 0) {
            for (b_2 observer : new ArrayList<>(s.observers)) {
                observer.c(this);
            }
        }
    }

    /** Registry (≈ LifecycleRegistry) holding the process observers. */
    public static final class Registry {
        public final ArrayList<b_2> observers = new ArrayList<>();

        /** addObserver: a late observer hears the start at once, as in the library. */
        public void a(b_2 observer) {
            observers.add(observer);
            if (v.startedActivities > 0) {
                observer.a(v);
            }
        }
    }
}
