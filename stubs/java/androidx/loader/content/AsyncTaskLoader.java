// Stand-in for AndroidX AsyncTaskLoader (real and R8 names: loadInBackground hands on to j()):
// forceLoad runs loadInBackground on the executor and delivers the result on the main looper;
// a load cancelled or replaced meanwhile goes to onCanceled instead.
package androidx.loader.content;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public abstract class AsyncTaskLoader<D> extends loader.Loader<D> {
    /** Where loads run; tests may put a direct executor here (delivery is still posted). */
    public static Executor executor = Executors.newCachedThreadPool(new DaemonThreads());

    public final Handler handler = new Handler(Looper.getMainLooper());
    public Task task;

    public AsyncTaskLoader(Context context) {
        super(context);
    }

    public D loadInBackground() {
        return j();
    }

    /** loadInBackground. */
    public D j() {
        return null;
    }

    @Override
    protected void onForceLoad() {
        cancelLoad();
        task = new Task(this);
        executor.execute(task);
    }

    @Override
    protected boolean onCancelLoad() {
        if (task == null) {
            return false;
        }
        task.cancelled = true;
        task = null;
        return true;
    }

    /** On the main looper: the result of a finished load. */
    public void complete(Task finished, D data) {
        if (finished != task) {
            onCanceled(data);
        } else {
            task = null;
            deliverResult(data);
        }
    }

    /** One load: runs in the background, then posts its result. */
    public static final class Task implements Runnable {
        public final AsyncTaskLoader loader;
        public volatile boolean cancelled;
        public Object result;

        public Task(AsyncTaskLoader loader) {
            this.loader = loader;
        }

        @Override
        public void run() {
            if (!cancelled) {
                result = loader.loadInBackground();
            }
            loader.handler.post(new Completion(this));
        }
    }

    /** Hands a task's result to its loader on the main looper. */
    public static final class Completion implements Runnable {
        public final Task task;

        public Completion(Task task) {
            this.task = task;
        }

        @Override
        public void run() {
            task.loader.complete(task, task.result);
        }
    }

    /** Load threads do not keep the process alive. */
    public static final class DaemonThreads implements ThreadFactory {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "loader");
            thread.setDaemon(true);
            return thread;
        }
    }
}
