// Stand-in for AndroidX Loader, with its real and R8 member names. The loader manager calls the
// real names; each hook hands on to its R8 name (onStartLoading -> e, onStopLoading -> f,
// onReset -> d, onCanceled -> k, deliverResult -> b), so a subclass may override either name.
// b() passes the result to the manager. p/context and q/started are kept alike.
package androidx.loader.content;

import android.content.Context;

public class Loader<D> {
    /** The context (application context), under both names. */
    public Context p;
    public Context context;
    /** Started, under both names. */
    public boolean q;
    public boolean started;
    public int id;
    public OnLoadCompleteListener<D> listener;

    public Loader(Context context) {
        this.p = context.getApplicationContext();
        this.context = this.p;
    }

    public void registerListener(int id, OnLoadCompleteListener<D> listener) {
        this.id = id;
        this.listener = listener;
    }

    public void unregisterListener(OnLoadCompleteListener<D> listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public Context getContext() {
        return p;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean value) {
        started = value;
        q = value;
    }

    public void startLoading() {
        setStarted(true);
        onStartLoading();
    }

    protected void onStartLoading() {
        e();
    }

    /** onStartLoading. */
    public void e() {
    }

    public void stopLoading() {
        setStarted(false);
        onStopLoading();
    }

    protected void onStopLoading() {
        f();
    }

    /** onStopLoading. */
    public void f() {
    }

    public void reset() {
        onReset();
        setStarted(false);
    }

    protected void onReset() {
        d();
    }

    /** onReset. */
    public void d() {
    }

    public void deliverResult(D data) {
        b(data);
    }

    /** deliverResult: hands the result to the manager. */
    public void b(D data) {
        if (listener != null) {
            listener.onLoadComplete(this, data);
        }
    }

    public void onCanceled(D data) {
        k(data);
    }

    /** onCanceled. */
    public void k(D data) {
    }

    public boolean cancelLoad() {
        return onCancelLoad();
    }

    /** cancelLoad. */
    public boolean a() {
        return cancelLoad();
    }

    protected boolean onCancelLoad() {
        return false;
    }

    public void forceLoad() {
        onForceLoad();
    }

    /** forceLoad. */
    public void c() {
        forceLoad();
    }

    protected void onForceLoad() {
    }

    /** Nothing here marks the content changed, so there is no change to take. */
    public boolean takeContentChanged() {
        return false;
    }

    /** takeContentChanged. */
    public boolean g() {
        return takeContentChanged();
    }

    /** The loader manager's side: told each delivered result. */
    public interface OnLoadCompleteListener<D> {
        void onLoadComplete(Loader<D> loader, D data);
    }
}
