// Stand-in for AndroidX AlertDialog (R8 name b_2); its Builder (a_2) makes a framework AlertDialog.
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;

public final class b_2 {
    /** AlertDialog.Builder. */
    public static class a_2 {
        public final Context context;
        /** The params the caller fills in. */
        public final AlertController.b_2 a = new AlertController.b_2();

        public a_2(Context context) {
            this.context = context;
        }

        /** create. */
        public AlertDialog a() {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(a.f);
            builder.setCancelable(a.i);
            if (a.g != null) {
                builder.setPositiveButton(a.g, a.h);
            }
            return builder.create();
        }
    }
}
