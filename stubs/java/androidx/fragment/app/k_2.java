// Stand-in for AndroidX Fragment under its R8 name k_2; Fragment does the work.
package androidx.fragment.app;

public class k_2 extends Fragment {
}
