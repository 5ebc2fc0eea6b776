package app.result.contract;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

/**
 * A contract for starting an activity for a given {@link Intent}.
 */
public final class StartActivityContract extends ResultContract<Intent, ActivityResult> {
    /**
     * The given intent is launched unchanged and the context is not used.
     */
    @Override
    public final Intent createIntent(Context context, Intent input) {
        return input;
    }

    @Override
    public final ActivityResult parseResult(int resultCode, Intent intent) {
        // Every result code is passed through, so callers must check for RESULT_OK themselves.
        return new ActivityResult(resultCode, intent);
    }
}
