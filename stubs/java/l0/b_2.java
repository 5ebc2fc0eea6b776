// Stand-in for AndroidX LoaderManagerImpl's parts (R8 name b_2): a_2 is a LoaderInfo (one loader,
// its last result and the callbacks observing it), Infos the view model holding them by id.
package l0;

public final class b_2 {
    /** LoaderInfo: c counts active observers (1 while the owner is started), p is the observer. */
    public static final class a_2 implements androidx.loader.content.Loader.OnLoadCompleteListener {
        public final m0.b_2 loader;
        public int c;
        public Observer p;
        public Object data;
        public int version;

        public a_2(m0.b_2 loader) {
            this.loader = loader;
        }

        @Override
        public void onLoadComplete(androidx.loader.content.Loader source, Object result) {
            data = result;
            version++;
            dispatch();
        }

        /** Hands a result the observer has not had yet to its callbacks, while the owner is started. */
        public void dispatch() {
            if (c > 0 && p != null && version > 0 && p.version != version) {
                p.version = version;
                p.c = true;
                p.callbacks.s(loader, data);
            }
        }

        /** Stops and resets the loader; callbacks that had a result hear onLoaderReset. */
        public void destroy() {
            loader.cancelLoad();
            loader.stopLoading();
            loader.unregisterListener(this);
            if (p != null && p.c) {
                p.callbacks.l(loader);
            }
            p = null;
            loader.reset();
        }
    }

    /** LoaderObserver: c is set once it delivered a result. */
    public static final class Observer {
        public final l0.a_2.a_3 callbacks;
        public boolean c;
        public int version;

        public Observer(l0.a_2.a_3 callbacks) {
            this.callbacks = callbacks;
        }
    }

    /** LoaderViewModel: the loaders by id. */
    public static final class Infos {
        public final q.i_2<a_2> c = new q.i_2<>();
    }
}
