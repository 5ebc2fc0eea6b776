// Stand-in for AndroidX AlertController: only its AlertParams (R8 name b_2) is used.
package androidx.appcompat.app;

import android.content.DialogInterface;

public final class AlertController {
    /** AlertParams: the text, the positive button and whether the dialog can be cancelled. */
    public static final class b_2 {
        /** The dialog text. */
        public String f;
        /** The positive button's text. */
        public String g;
        /** The positive button's listener. */
        public DialogInterface.OnClickListener h;
        public boolean i = true;
    }
}
