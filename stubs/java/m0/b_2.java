// Stand-in for AndroidX Loader under its R8 name b_2; androidx.loader.content.Loader does the work.
package m0;

import android.content.Context;

public class b_2<D> extends androidx.loader.content.Loader<D> {
    public b_2(Context context) {
        super(context);
    }
}
