// Stand-in for AndroidX LoaderManager under its real name: a view of the owner's l0.a_2 engine.
package androidx.loader.app;

import android.os.Bundle;

import androidx.loader.content.Loader;

public class LoaderManager {
    public final l0.a_2 engine;

    public LoaderManager(l0.a_2 engine) {
        this.engine = engine;
    }

    /**
     * The library accepts only an owner that is both a LifecycleOwner and a ViewModelStoreOwner;
     * this stub takes any Object.
     */
    public static LoaderManager getInstance(Object owner) {
        return new LoaderManager(l0.a_2.a(owner));
    }

    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        return engine.f(id, args, new CallbacksAdapter(callbacks, args));
    }

    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    /** Lets the engine call these callbacks (with the arguments given to init/restart). */
    public static final class CallbacksAdapter implements l0.a_2.a_3 {
        public final LoaderCallbacks callbacks;
        public final Bundle args;

        public CallbacksAdapter(LoaderCallbacks callbacks, Bundle args) {
            this.callbacks = callbacks;
            this.args = args;
        }

        @Override
        public m0.b_2 q(int id) {
            return (m0.b_2) callbacks.onCreateLoader(id, args);
        }

        @Override
        public void s(m0.b_2 source, Object data) {
            callbacks.onLoadFinished(source, data);
        }

        @Override
        public void l(m0.b_2 source) {
            callbacks.onLoaderReset(source);
        }
    }
}
