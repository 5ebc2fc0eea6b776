// Stand-in for MultiDexApplication (R8 name b_2): a plain Application, as no multidex is needed here.
package n0;

import android.app.Application;

public class b_2 extends Application {
}
