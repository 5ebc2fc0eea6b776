// Stand-in for AndroidX Loader under another name; androidx.loader.content.Loader does the work.
package loader;

import android.content.Context;

public class Loader<D> extends loading.Loader<D> {
    public Loader(Context context) {
        super(context);
    }
}
