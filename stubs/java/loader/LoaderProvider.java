// Stand-in for AndroidX LoaderManager under another name: a view of the owner's l0.a_2 engine.
// Its callbacks come in two shapes (on content.Loader or on loading.Loader); both are called,
// only the overridden one acts.
package loader;

import android.os.Bundle;

public class LoaderProvider {
    public final l0.a_2 engine;

    public LoaderProvider(l0.a_2 engine) {
        this.engine = engine;
    }

    public static LoaderProvider getInstance(Object owner) {
        return new LoaderProvider(l0.a_2.a(owner));
    }

    public m0.b_2 initLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        return engine.e(id, args, callbacks);
    }

    public m0.b_2 restartLoader(int id, Bundle args, LoaderCallbacks callbacks) {
        return engine.f(id, args, callbacks);
    }

    /** The engine's callbacks under their real names. */
    public interface LoaderCallbacks extends l0.a_2.a_3 {
        content.Loader onCreateLoader(int id);

        default void onLoadFinished(content.Loader source, Object data) {
        }

        default void onLoadFinished(loading.Loader source, Object data) {
        }

        default void onLoaderReset(content.Loader source) {
        }

        default void onLoaderReset(loading.Loader source) {
        }

        @Override
        default m0.b_2 q(int id) {
            return onCreateLoader(id);
        }

        @Override
        default void s(m0.b_2 source, Object data) {
            onLoadFinished((content.Loader) source, data);
            if (source instanceof loading.Loader) {
                onLoadFinished((loading.Loader) source, data);
            }
        }

        @Override
        default void l(m0.b_2 source) {
            onLoaderReset((content.Loader) source);
            if (source instanceof loading.Loader) {
                onLoaderReset((loading.Loader) source);
            }
        }
    }
}
