// Stand-in for AndroidX LoaderManager under another name: a view of the owner's l0.a_2 engine
// (init is initLoader, start restartLoader, reset destroys loader 0).
package loading;

import android.os.Bundle;

public class LoaderProvider {
    public final l0.a_2 engine;

    public LoaderProvider(l0.a_2 engine) {
        this.engine = engine;
    }

    public static LoaderProvider get(Object owner) {
        return new LoaderProvider(l0.a_2.a(owner));
    }

    public m0.b_2 init(int id, Bundle args, LoaderCallbacks callbacks) {
        return engine.e(id, args, callbacks);
    }

    public m0.b_2 start(int id, Bundle args, LoaderCallbacks callbacks) {
        return engine.f(id, args, callbacks);
    }

    public void reset() {
        engine.c();
    }

    /** The engine's callbacks under their real names. */
    public interface LoaderCallbacks extends l0.a_2.a_3 {
        loader.Loader onCreateLoader(int id);

        void onLoadFinished(loader.Loader source, Object data);

        void onLoaderReset(loader.Loader source);

        @Override
        default m0.b_2 q(int id) {
            return onCreateLoader(id);
        }

        @Override
        default void s(m0.b_2 source, Object data) {
            onLoadFinished((loader.Loader) source, data);
        }

        @Override
        default void l(m0.b_2 source) {
            onLoaderReset((loader.Loader) source);
        }
    }
}
