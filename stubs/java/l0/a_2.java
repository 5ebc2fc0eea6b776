// Stand-in for AndroidX LoaderManager (R8 name a_2), the one loader engine behind every loader
// manager name: one per activity or fragment, started and stopped with it. e() is initLoader,
// f() restartLoader, c() destroys loader 0.
package l0;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class a_2 {
    /** The loaders by id. */
    public final b_2.Infos b = new b_2.Infos();
    public boolean started;

    /** getInstance for an activity or fragment. */
    public static a_2 a(Object owner) {
        if (owner instanceof Fragment) {
            return ((Fragment) owner).getLoaderManager();
        }
        return ((g.g_2) owner).getSupportLoaderManager();
    }

    /** initLoader: an existing loader is kept (its last result goes to the new callbacks). */
    public m0.b_2 e(int id, Bundle args, a_3 callbacks) {
        b_2.a_2 info = b.c.get(id);
        if (info == null) {
            return create(id, callbacks);
        }
        info.p = new b_2.Observer(callbacks);
        info.dispatch();
        return info.loader;
    }

    /** restartLoader: any loader with the id is destroyed and a new one made. */
    public m0.b_2 f(int id, Bundle args, a_3 callbacks) {
        destroyLoader(id);
        return create(id, callbacks);
    }

    /** destroyLoader(0). */
    public void c() {
        destroyLoader(0);
    }

    public void destroyLoader(int id) {
        b_2.a_2 info = b.c.get(id);
        if (info != null) {
            b.c.remove(id);
            info.destroy();
        }
    }

    public m0.b_2 create(int id, a_3 callbacks) {
        m0.b_2 loader = callbacks.q(id);
        b_2.a_2 info = new b_2.a_2(loader);
        info.p = new b_2.Observer(callbacks);
        info.c = started ? 1 : 0;
        b.c.put(id, info);
        loader.registerListener(id, info);
        if (started) {
            loader.startLoading();
        }
        return loader;
    }

    /** The owner started: loaders start, results they held back are delivered. */
    public void start() {
        started = true;
        for (b_2.a_2 info : infos()) {
            if (b.c.get(info.loader.id) != info) {
                continue;
            }
            info.c = 1;
            info.loader.startLoading();
            info.dispatch();
        }
    }

    public void stop() {
        started = false;
        for (b_2.a_2 info : infos()) {
            info.c = 0;
            info.loader.stopLoading();
        }
    }

    /** A copy of the loaders, as callbacks may add or drop some meanwhile. */
    public ArrayList<b_2.a_2> infos() {
        ArrayList<b_2.a_2> list = new ArrayList<>();
        for (int i = 0; i < b.c.e(); i++) {
            list.add(b.c.f(i));
        }
        return list;
    }

    public void destroy() {
        while (b.c.e() > 0) {
            destroyLoader(b.c.keyAt(0));
        }
    }

    /** LoaderCallbacks: q is onCreateLoader, s onLoadFinished, l onLoaderReset. */
    public interface a_3 {
        m0.b_2 q(int id);

        void s(m0.b_2 loader, Object data);

        void l(m0.b_2 loader);
    }
}
