// Stand-in for AndroidX Loader under another name; androidx.loader.content.Loader does the work.
package content;

import android.content.Context;

public class Loader<D> extends m0.b_2<D> {
    public Loader(Context context) {
        super(context);
    }
}
