// Stand-in for AndroidX AsyncTaskLoader under its R8 name a_2; AsyncTaskLoader does the work.
package m0;

import android.content.Context;

public class a_2<D> extends androidx.loader.content.AsyncTaskLoader<D> {
    public a_2(Context context) {
        super(context);
    }
}
