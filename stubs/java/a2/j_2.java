// Stand-in for the Maps SDK's MapFragment delegate holder (minified name): the lifecycle delegate, set
// once the fragment's view exists, and the ready-callbacks waiting for it.
package a2;

import java.util.ArrayList;
import java.util.List;

public class j_2 {
    public P1.c_2 a;
    public final List<d_2> h = new ArrayList<>();
}
