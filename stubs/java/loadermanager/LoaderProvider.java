// Stand-in for AndroidX LoaderManager under another name: a view of the owner's l0.a_2 engine.
package loadermanager;

import android.os.Bundle;

public class LoaderProvider {
    public final l0.a_2 engine;

    public LoaderProvider(l0.a_2 engine) {
        this.engine = engine;
    }

    public static LoaderProvider of(Object owner) {
        return new LoaderProvider(l0.a_2.a(owner));
    }

    public m0.b_2 initLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        return engine.e(id, args, callbacks);
    }

    /** The engine's callbacks under their real names. */
    public interface LoaderCallbacks extends loading.LoaderProvider.LoaderCallbacks {
    }
}
