// Stand-in for AndroidX SparseArrayCompat (R8 name i_2): e() is size, f() is valueAt.
package q;

import android.util.SparseArray;

public class i_2<E> extends SparseArray<E> {
    /** size. */
    public int e() {
        return size();
    }

    /** valueAt. */
    public E f(int index) {
        return valueAt(index);
    }
}
