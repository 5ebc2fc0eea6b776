// Stand-in for Play services' Task under its minified name; the work is in com.google.android.gms.tasks.Task.
package j2;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class i_2<T> extends Task<T> {
    public i_2(T result, Exception exception) {
        super(result, exception);
    }

    /** addOnCompleteListener */
    public i_2<T> b(d_2<T> listener) {
        call(listener);
        return this;
    }

    /** addOnSuccessListener */
    public i_2<T> o(Activity activity, OnSuccessListener<? super T> listener) {
        addOnSuccessListener(activity, listener);
        return this;
    }

    /** continueWith: the continuation's result is not used, so it is not run. */
    public i_2<Object> f(Object executor, Object continuation) {
        return new i_2<>(null, exception);
    }

    /** getException */
    public Exception h() {
        return exception;
    }

    /** getResult */
    public T i() {
        return result;
    }

    /** isSuccessful */
    public boolean m() {
        return isSuccessful();
    }
}
