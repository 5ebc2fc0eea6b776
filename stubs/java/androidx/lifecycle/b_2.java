// Stand-in for AndroidX DefaultLifecycleObserver (R8 name b_2): a() is onStart, c() is onStop.
package androidx.lifecycle;

public interface b_2 {
    default void a(l_2 owner) {
    }

    default void c(l_2 owner) {
    }
}
