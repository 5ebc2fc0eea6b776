// Stand-in for AndroidX AsyncTaskLoader under another name; AsyncTaskLoader does the work. The two
// AsyncTask-style hooks some subclasses override are never called by the loader itself.
package loader;

import android.content.Context;

public class BaseLoader<D> extends androidx.loader.content.AsyncTaskLoader<D> {
    public BaseLoader(Context context) {
        super(context);
    }

    public void onCancelled() {
    }

    public void onProgressUpdate(Object progress) {
    }
}
