// Stand-in for AndroidX DialogFragment under its R8 name j_2; DialogFragment does the work.
package androidx.fragment.app;

public class j_2 extends DialogFragment {
}
