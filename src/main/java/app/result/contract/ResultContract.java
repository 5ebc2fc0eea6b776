package app.result.contract;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

/**
 * A contract converting an input of type I into an {@link Intent} for an activity call,
 * and the returned result into an output of type O.
 *
 * @param <I> the type of the input necessary to execute
 * @param <O> the type on the output that will be returned from
 * {@link #parseResult(int, Intent)}
 */
public abstract class ResultContract<I, O> {

    /**
     * Create an intent that can be used to start an activity for result.
     *
     * @param context Context to use for the conversion
     * @param input   Type-safe input as defined by the subclass
     * @return an intent that can be used to start an activity for result
     */
    abstract public Intent createIntent(Context context, I input);

    /**
     * Convert the result code and intent returned by an activity to the output type O.
     *
     * @param resultCode result code returned by the activity
     * @param intent     intent containing result data, may be null
     * @return type-safe output based on the data received as the result
     */
    abstract public O parseResult(int resultCode, Intent intent);

    /**
     * Optionally provides a result without launching the intent.
     *
     * @param context Context to use for checking the value
     * @param input   Type-safe input as defined by the subclass
     * @return null to launch normally, {@link SyncResult} if the result is already available
     */
    public SyncResult<O> getSynchronousResult(Context context, I input) {
        // Returning null by default means every input launches the activity.
        return null;
    }

    /**
     * Holds the value as a Serializable rather than as T, so callers cast it back to the
     * contract's output type.
     */
    public static final class SyncResult<T> {
        public final Serializable value;
        public SyncResult(Serializable value) {
            this.value = value;
        }
    }

}
