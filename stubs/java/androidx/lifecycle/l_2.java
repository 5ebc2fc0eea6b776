// Stand-in for AndroidX LifecycleOwner (R8 name l_2): the owner handed to lifecycle observers.
package androidx.lifecycle;

public interface l_2 {
}
