// Stand-in for the Twitter client's registry of configurations (minified name).
package g6;

import java.util.ArrayList;

public class b_2 {
    public static final ArrayList a0 = new ArrayList();
}
