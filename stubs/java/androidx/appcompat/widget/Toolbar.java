// Stand-in for AndroidX Toolbar: the framework Toolbar plus the one AndroidX-only call the code makes.
package androidx.appcompat.widget;

import android.content.Context;
import android.util.AttributeSet;

public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Predictive back handling is not simulated. */
    public void setBackInvokedCallbackEnabled(boolean enabled) {
    }
}
