// Stand-in for AndroidX Loader under another name; androidx.loader.content.Loader does the work.
package loading;

import android.content.Context;

public class Loader<D> extends content.Loader<D> {
    public Loader(Context context) {
        super(context);
    }
}
